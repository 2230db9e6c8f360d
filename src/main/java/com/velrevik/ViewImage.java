/*
 * Decodes the file named by the imgPath extra, sampled down to fit the screen's height and width,
 * into a plain ImageView that fills the whole screen.
 */
package com.velrevik;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.velrevik.bitmapUtils.BitmapCompression;

import java.io.File;

/** Shows the saved picture whose path comes in the imgPath extra. */
public class ViewImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ImageView iv = new ImageView(this);
		// A path with no file decodes to null and leaves the view empty.
		iv.setImageBitmap(BitmapCompression.decodeFile(
				new File(getIntent().getStringExtra("imgPath")), dm.heightPixels, dm.widthPixels));
		setContentView(iv);
	}
}
