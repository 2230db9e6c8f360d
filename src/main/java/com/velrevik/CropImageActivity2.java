/*
 * Decodes the photo, bounded by the screen, into a TouchImageView that holds the user's zoom and
 * pan in its matrix. Done snapshots the view itself rather than the bitmap, so the saved frame is
 * exactly what the matrix shows. When the photo came by URI, Utils.selectedImageUri2 is then
 * pointed at the saved frame.
 */
package com.velrevik;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;

import com.velrevik.bitmapUtils.BitmapCompression;
import com.velrevik.bitmapUtils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Frames a new photo for the editor by zoom and pan. Done writes what the frame shows to
 * temp2.jpg and returns RESULT_OK; back returns RESULT_CANCELED.
 */
public class CropImageActivity2 extends Activity {

	TouchImageView cropImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_activity);
		cropImageView = findViewById(R.id.cropImageView);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// A gallery pick comes as a URI; the camera wrote temp.jpg.
		Bitmap photo;
		if (Utils.selectedImageUri2 != null) {
			try {
				// Both sides are bounded by the screen height here, while the camera branch bounds
				// the width by the screen width.
				photo = BitmapCompression.getCorrectlyOrientedImage(this,
						Utils.selectedImageUri2, dm.heightPixels);
			} catch (IOException e) {
				e.printStackTrace();
				finish();
				return;
			}
		} else {
			File temp = Utils.tempFile(this, "temp.jpg");
			photo = BitmapCompression.adjustImageOrientation(temp,
					BitmapCompression.decodeFile(temp, dm.heightPixels, dm.widthPixels));
		}
		cropImageView.setImageBitmap(photo);

		findViewById(R.id.btnDone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The snapshot takes the view's laid-out size. Drawing the view paints the photo
				// through its current matrix, margins included.
				Bitmap frame = Bitmap.createBitmap(cropImageView.getWidth(),
						cropImageView.getHeight(), Bitmap.Config.ARGB_8888);
				cropImageView.draw(new Canvas(frame));
				File temp2 = Utils.tempFile(CropImageActivity2.this, "temp2.jpg");
				try {
					FileOutputStream fos = new FileOutputStream(temp2);
					EditorActivity.TrimBitmap(frame).compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// If the write fails, the screen stays open and no result is set.
					return;
				}
				// Only a pick made by URI is redirected to the saved frame. In the camera case the
				// URI stays null.
				if (Utils.selectedImageUri2 != null)
					Utils.selectedImageUri2 = Uri.fromFile(temp2);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
