/*
 * Checks the decode helpers against a JPEG whose EXIF asks for a 90 degree turn. The file path and
 * the URI path must both return it upright, sized by their bounds. A missing file must give null
 * from decodeFile and an IOException from the URI path.
 */
package com.velrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import com.velrevik.bitmapUtils.BitmapCompression;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapCompressionTest {

	Context context = RuntimeEnvironment.getApplication();

	/** A 400x200 JPEG, red on its left half and blue on its right, to be turned a quarter. */
	File rotatedJpeg() throws IOException {
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// Blue fills the bitmap and red covers the left 200 columns, so the halves meet at x =
		// 200.
		b.eraseColor(Color.BLUE);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		new Canvas(b).drawRect(0, 0, 200, 200, paint);
		File f = new File(context.getCacheDir(), "rotated.jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// The tag is added after compress, which writes no EXIF of its own.
		ExifInterface exif = new ExifInterface(f.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION,
				String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return f;
	}

	/** Upright: 200 wide and 400 high, red (the left half) on top after a quarter turn. */
	static void assertUpright(Bitmap b, int scale) {
		assertEquals(200 / scale, b.getWidth());
		assertEquals(400 / scale, b.getHeight());
		// Sampling at a quarter and at three quarters of the height stays clear of the seam and
		// the JPEG blur around it.
		assertTrue(AppFlow.near(b.getPixel(b.getWidth() / 2, b.getHeight() / 4), Color.RED, 8));
		assertTrue(AppFlow.near(b.getPixel(b.getWidth() / 2, b.getHeight() * 3 / 4), Color.BLUE, 8));
	}

	@Test
	public void anExifRotatedJpegComesOutUprightAndBounded() throws Exception {
		File f = rotatedJpeg();
		assertUpright(BitmapCompression.adjustImageOrientation(f,
				BitmapCompression.decodeFile(f, 470, 320)), 2);
		// maxSize bounds both sides: 470 lets 400x200 through whole, while 300 forces a sample of
		// 2.
		assertUpright(BitmapCompression.getCorrectlyOrientedImage(context, Uri.fromFile(f), 470), 1);
		assertUpright(BitmapCompression.getCorrectlyOrientedImage(context, Uri.fromFile(f), 300), 2);
	}

	@Test
	public void aMissingPhotoIsNullOrAnIOException() {
		File missing = new File(context.getCacheDir(), "missing.jpg");
		assertNull(BitmapCompression.decodeFile(missing, 470, 320));
		// Opening the missing file's URI throws, and the method passes that exception on.
		assertThrows(IOException.class, () -> BitmapCompression.getCorrectlyOrientedImage(context,
				Uri.fromFile(missing), 470));
	}
}
