/*
 * Drives the real screens under Robolectric. startAndClick builds MainActivity and returns the
 * request its button started. editorAfter feeds a result back and builds the EditorActivity that
 * MainActivity then starts, and openFromGallery chains the two. The controller is kept in a
 * static, so editorAfter needs an earlier startAndClick in the same test.
 */
package com.velrevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velrevik.bitmapUtils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: drives the app from its start as a person would, and reads what it shows. */
class AppFlow {

	static ActivityController<MainActivity> main;

	/** The app's statics, as a new process has them. */
	static void reset() {
		Utils.selectedImageUri = null;
		Utils.selectedImageUri2 = null;
		Utils.StickerOpaProgsVal = 70;
	}

	static File jpeg(File f, int width, int height, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		// Quality 100 keeps a flat colour close to its value after JPEG, within the tolerance near
		// allows.
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return f;
	}

	/** Starts MainActivity, clicks the button with the given id and returns its request. */
	static Intent startAndClick(int buttonId) {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(buttonId).performClick();
		// This removes the same request from the plain queue of started activities, so
		// editorAfter's later read finds the editor's intent.
		shadowOf(main.get()).getNextStartedActivity();
		return shadowOf(main.get()).getNextStartedActivityForResult().intent;
	}

	/** The editor that MainActivity starts after the request's result. */
	static EditorActivity editorAfter(Intent request, Intent data) {
		ShadowActivity shadow = shadowOf(main.get());
		// The result goes to MainActivity.onActivityResult with the request's code, which starts
		// the editor.
		shadow.receiveResult(request, Activity.RESULT_OK, data);
		return Robolectric.buildActivity(EditorActivity.class, shadow.getNextStartedActivity())
				.setup().get();
	}

	/** From the start: the gallery button, the photo picked, the editor. */
	static EditorActivity openFromGallery(File photo) {
		return editorAfter(startAndClick(R.id.btnGallery), new Intent().setData(Uri.fromFile(photo)));
	}

	static Bitmap photo(Activity editor) {
		ImageView iv = editor.findViewById(R.id.ZoomableImageView);
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	/** Sends one touch event, with a finger at each x, y pair. */
	static boolean touch(View v, int action, float... xy) {
		// Each pair becomes a pointer whose id is its index. An odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		long now = SystemClock.uptimeMillis();
		// The action is passed as given, so a caller sending a pointer-up must encode the pointer
		// index in it.
		MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// Dispatch starts at v and goes down its hierarchy as on a device. The result says whether
		// any view took the event.
		boolean taken = v.dispatchTouchEvent(e);
		e.recycle();
		return taken;
	}

	/** Whether two colours are within the given distance on each channel. */
	static boolean near(int color, int expected, int within) {
		// Only the colour channels are compared; alpha is not.
		return Math.abs(Color.red(color) - Color.red(expected)) <= within
				&& Math.abs(Color.green(color) - Color.green(expected)) <= within
				&& Math.abs(Color.blue(color) - Color.blue(expected)) <= within;
	}
}
