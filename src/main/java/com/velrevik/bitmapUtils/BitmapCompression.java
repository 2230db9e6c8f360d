/*
 * Decodes bitmaps in two passes. A bounds-only pass reads the size, sampleSize picks a
 * power-of-two divisor, and the real decode uses it, so a large photo is never loaded at full
 * size. rotate then fixes orientation from the EXIF tag, returning either the same bitmap or a
 * rotated copy. The URI variant reopens the stream for each read because a stream that has been
 * consumed can't be rewound.
 */
package com.velrevik.bitmapUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapCompression {

	/**
	 * Decodes the file, sampled down by powers of two until it fits maxHeight x maxWidth. Returns
	 * null when there is no such file.
	 */
	public static Bitmap decodeFile(File f, int maxHeight, int maxWidth) {
		if (!f.exists())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		o.inSampleSize = sampleSize(o, maxHeight, maxWidth);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o);
	}

	/**
	 * Turns the bitmap upright by the EXIF orientation of the file it was decoded from. A file
	 * without EXIF leaves it as it is.
	 */
	public static Bitmap adjustImageOrientation(File f, Bitmap image) {
		try {
			return rotate(image, new ExifInterface(f.getAbsolutePath()));
		} catch (IOException e) {
			return image;
		}
	}

	/**
	 * Reads a content:// or file:// URI, sampled down until neither side is over maxSize, and
	 * turns it upright by its EXIF orientation. Throws IOException when the URI can't be read or
	 * decoded.
	 */
	public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize)
			throws IOException {
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		InputStream in = cr.openInputStream(uri);
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		o.inSampleSize = sampleSize(o, maxSize, maxSize);
		o.inJustDecodeBounds = false;
		in = cr.openInputStream(uri);
		Bitmap image = BitmapFactory.decodeStream(in, null, o);
		in.close();
		// A null decode means the data was not an image. It is turned into an IOException so
		// callers have a single failure path.
		if (image == null)
			throw new IOException("Not an image: " + uri);
		in = cr.openInputStream(uri);
		// EXIF is read from a third fresh stream here, while the file variant reads it by path.
		ExifInterface exif = new ExifInterface(in);
		in.close();
		return rotate(image, exif);
	}

	private static int sampleSize(BitmapFactory.Options o, int maxHeight, int maxWidth) {
		// Example: a photo 4000 wide and 3000 high, bounded to 1920 high and 1080 wide. At 2 the
		// width of 2000 is still too wide, so the result is 4, giving 1000x750.
		int sample = 1;
		while (o.outHeight / sample > maxHeight || o.outWidth / sample > maxWidth)
			sample *= 2;
		return sample;
	}

	/**
	 * Only the three plain rotations are handled. Flipped, transposed and unknown orientations
	 * return the bitmap unchanged.
	 */
	private static Bitmap rotate(Bitmap image, ExifInterface exif) {
		int degrees;
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				return image;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90 or 270 degree turn swaps the sides, so 400x200 becomes 200x400. Filtering is on for
		// the resample.
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix,
				true);
	}
}
