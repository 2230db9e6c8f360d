/*
 * Exercises the photo in EditorActivity, which setUp opens from a 200 by 100 red gallery JPEG in
 * the cache directory. Touches sent to flEditor zoom and pan the TouchImageView's image matrix,
 * read back through values. The gallery button's dialog replaces the photo from the gallery or the
 * camera. choose and cropAfter run in that order: the first returns the request the dialog item
 * starts, and the second answers it and takes the photo through CropImageActivity2 back to the
 * editor.
 */
package com.velrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/**
	 * Packs pointer index 1 into the pointer-index bits of ACTION_POINTER_DOWN, which marks the
	 * second finger going down.
	 */
	static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN
			| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	File dir = RuntimeEnvironment.getApplication().getCacheDir();
	EditorActivity editor;

	@Before
	public void setUp() throws Exception {
		AppFlow.reset();
		editor = AppFlow.openFromGallery(AppFlow.jpeg(new File(dir, "red.jpg"), 200, 100,
				Color.RED));
	}

	/**
	 * Copies the 3 by 3 image matrix into nine floats, indexed with Matrix constants such as
	 * MSCALE_X and MTRANS_X.
	 */
	static float[] values(View photo) {
		float[] v = new float[9];
		((TouchImageView) photo).getImageMatrix().getValues(v);
		return v;
	}

	@Test
	public void pinchZoomsAndDragPansThePhoto() {
		FrameLayout flEditor = editor.findViewById(R.id.flEditor);
		View photo = editor.findViewById(R.id.ZoomableImageView);
		float y = flEditor.getHeight() / 2f;
		float[] before = values(photo);

		AppFlow.touch(flEditor, MotionEvent.ACTION_DOWN, 40, y);
		// The fingers start 240 apart, then move to 280 and 320 apart. The expected scale is
		// before times 320/280, about 1.143, so growth is measured from the first move's span and
		// not from the 240 at pointer-down.
		AppFlow.touch(flEditor, POINTER_2_DOWN, 40, y, 280, y);
		AppFlow.touch(flEditor, MotionEvent.ACTION_MOVE, 20, y, 300, y);
		AppFlow.touch(flEditor, MotionEvent.ACTION_MOVE, 0, y, 320, y);
		float[] zoomed = values(photo);
		assertEquals(before[Matrix.MSCALE_X] * 320 / 280, zoomed[Matrix.MSCALE_X], 0.001f);
		AppFlow.touch(flEditor, MotionEvent.ACTION_POINTER_UP, 0, y, 320, y);
		AppFlow.touch(flEditor, MotionEvent.ACTION_UP, 0, y);

		// After both fingers lift, a one-finger drag of (50, 30) must move the translation by
		// exactly that and leave the scale alone.
		AppFlow.touch(flEditor, MotionEvent.ACTION_DOWN, 100, y);
		AppFlow.touch(flEditor, MotionEvent.ACTION_MOVE, 150, y + 30);
		float[] panned = values(photo);
		assertEquals(zoomed[Matrix.MTRANS_X] + 50, panned[Matrix.MTRANS_X], 0.01f);
		assertEquals(zoomed[Matrix.MTRANS_Y] + 30, panned[Matrix.MTRANS_Y], 0.01f);
		assertEquals(zoomed[Matrix.MSCALE_X], panned[Matrix.MSCALE_X], 0.0001f);
	}

	/** Picks the dialog's item and returns the request that it starts. */
	Intent choose(int item) {
		editor.findViewById(R.id.btnGallery).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Popping the plain queue too keeps later getNextStartedActivity checks, such as the
		// assertNull after a cancel, from seeing this request.
		shadowOf(editor).getNextStartedActivity();
		return shadowOf(editor).getNextStartedActivityForResult().intent;
	}

	/** Answers the request, then frames the photo in the crop screen and takes Done. */
	void cropAfter(Intent request, Intent data) {
		ShadowActivity shadow = shadowOf(editor);
		shadow.receiveResult(request, Activity.RESULT_OK, data);
		shadow.getNextStartedActivity();
		// The gallery or camera answer must lead to a for-result launch of the crop screen.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity2.class.getName(), crop.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK must be clear, since Android cancels the result of a for-result
		// launch into a new task.
		assertEquals(0, crop.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		CropImageActivity2 cropScreen = Robolectric.buildActivity(CropImageActivity2.class, crop)
				.setup().get();
		cropScreen.findViewById(R.id.btnDone).performClick();
		assertTrue(cropScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
	}

	/**
	 * Reads the middle pixel; for a 300 by 100 bitmap that is (150, 50).
	 */
	static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void aGalleryPhotoThenACameraPhotoReplaceThePhotoAndTheStickersStay() throws Exception {
		((GridView) editor.findViewById(R.id.horizontal_gridView)).performItemClick(null, 0, 0);
		FrameLayout flEditor = editor.findViewById(R.id.flEditor);
		// The count of 2 after adding sticker 0 is checked again after each replacement, so
		// replacing the photo must neither drop the sticker nor add views.
		assertEquals(2, flEditor.getChildCount());

		File blue = AppFlow.jpeg(new File(dir, "blue.jpg"), 300, 100, Color.BLUE);
		// Dialog item 1 is the gallery; it is answered with a 300 by 100 blue JPEG.
		cropAfter(choose(1), new Intent().setData(Uri.fromFile(blue)));
		Bitmap photo = AppFlow.photo(editor);
		// JPEG coding shifts colours slightly, so the centre is compared with a tolerance of 8.
		assertTrue(AppFlow.near(centre(photo), Color.BLUE, 8));
		// The crop screen's frame keeps the photo's 3:1 shape, trimmed of its empty sides.
		assertEquals(3, photo.getWidth() / photo.getHeight());
		assertEquals(2, flEditor.getChildCount());

		// Item 0 asks for the camera. The test writes a green JPEG to the request's EXTRA_OUTPUT
		// path and answers with null data, so the editor must read the photo from that path.
		Intent capture = choose(0);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		AppFlow.jpeg(new File(output.getPath()), 100, 100, Color.GREEN);
		cropAfter(capture, null);
		assertTrue(AppFlow.near(centre(AppFlow.photo(editor)), Color.GREEN, 8));
		assertEquals(2, flEditor.getChildCount());
	}

	@Test
	public void cancelLeavesThePhotoAsItWas() {
		Bitmap before = AppFlow.photo(editor);
		editor.findViewById(R.id.btnGallery).performClick();
		// Item 2 of the dialog must start nothing.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertNull(shadowOf(editor).getNextStartedActivity());

		// A cancelled gallery answer must not open the crop screen; assertSame shows the very same
		// Bitmap is kept.
		shadowOf(editor).receiveResult(choose(1), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertSame(before, AppFlow.photo(editor));
	}
}
