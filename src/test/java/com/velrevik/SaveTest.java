/*
 * Covers saving from EditorActivity and two of its static helpers. The first test puts two grid
 * stickers on a red photo, drags the second one and presses btnOk. It then checks the JPEG written
 * under PhotoStickers on external storage, the ViewImage screen that opens and MainActivity's list
 * after a resume. A second test opens an undecodable file and expects no file and no navigation.
 * TrimBitmap and scaleCenterCrop are checked on bitmaps drawn in the test.
 */
package com.velrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

	@Before
	public void setUp() {
		AppFlow.reset();
	}

	@Test
	public void saveWritesThePhotoWithStickersShowsItAndListsIt() throws Exception {
		File red = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg");
		EditorActivity editor = AppFlow.openFromGallery(AppFlow.jpeg(red, 200, 100, Color.RED));
		GridView gv = editor.findViewById(R.id.horizontal_gridView);
		gv.performItemClick(null, 0, 0);
		gv.performItemClick(null, 1, 1);
		// Runs tasks posted to the main looper, so whatever the two grid clicks queued has
		// happened before flEditor's size is read and touched.
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout flEditor = editor.findViewById(R.id.flEditor);
		float cx = flEditor.getWidth() / 2f, cy = flEditor.getHeight() / 2f;
		// The second sticker, a triangle, goes 60 to the right; its handle stays shown.
		AppFlow.touch(flEditor, MotionEvent.ACTION_DOWN, cx, cy + 30);
		AppFlow.touch(flEditor, MotionEvent.ACTION_MOVE, cx + 60, cy + 30);
		AppFlow.touch(flEditor, MotionEvent.ACTION_UP, cx + 60, cy + 30);
		ImageView photo = editor.findViewById(R.id.ZoomableImageView);
		// Maps the 200 by 100 photo through the image matrix to get its on-screen box. The saved
		// picture must match the box's rounded size, and its left and top turn view points into
		// picture pixels.
		RectF box = new RectF(0, 0, 200, 100);
		photo.getImageMatrix().mapRect(box);

		editor.findViewById(R.id.btnOk).performClick();
		File folder = new File(Environment.getExternalStorageDirectory(), "PhotoStickers");
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// The name must be IPLSnap_, one or more digits, then .jpg.
		assertTrue(saved[0].getName().matches("IPLSnap_\\d+\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(Math.round(box.width()), picture.getWidth());
		assertEquals(Math.round(box.height()), picture.getHeight());
		// The ellipse at 0.7 over red, the triangle beside it, and red where the handle was.
		int left = Math.round(box.left), top = Math.round(box.top);
		// Each sample subtracts the box origin; for example, with left at 10, view x of cx plus 60
		// reads picture column cx plus 50.
		int ellipse = picture.getPixel((int) cx - left, (int) cy - top);
		// Stickers are blended over red, and JPEG coding shifts colours, so each check allows a
		// tolerance of 12.
		assertTrue(AppFlow.near(ellipse, Color.rgb(174, 48, 14), 12));
		int triangle = picture.getPixel((int) cx + 60 - left, (int) cy + 20 - top);
		assertTrue(AppFlow.near(triangle, Color.rgb(223, 74, 15), 12));
		int handle = picture.getPixel((int) cx + 100 - left, (int) cy + 40 - top);
		assertTrue(AppFlow.near(handle, Color.RED, 12));

		// Saving must start ViewImage with the saved file's absolute path under imgPath, and close
		// the editor.
		Intent view = shadowOf(editor).getNextStartedActivity();
		assertEquals(ViewImage.class.getName(), view.getComponent().getClassName());
		assertEquals(saved[0].getAbsolutePath(), view.getStringExtra("imgPath"));
		assertTrue(editor.isFinishing());
		ViewImage viewer = Robolectric.buildActivity(ViewImage.class, view).setup().get();
		// ViewImage's content holds an ImageView as its first child, and that view must show a
		// bitmap as wide as the saved file.
		View shown = viewer.findViewById(android.R.id.content);
		Bitmap shownPicture = ((BitmapDrawable) ((ImageView) ((FrameLayout) shown).getChildAt(0))
				.getDrawable()).getBitmap();
		assertEquals(picture.getWidth(), shownPicture.getWidth());

		// Pausing and resuming the start screen is expected to refresh imgList from disk and hide
		// the create-new view.
		AppFlow.main.pause().resume();
		assertEquals(saved[0].getAbsolutePath(), MainActivity.imgList.get(0));
		assertEquals(View.GONE, MainActivity.createnew.getVisibility());
	}

	@Test
	public void aFailedSaveKeepsTheEditorOpenAndLeavesNoFile() throws Exception {
		File notAPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
		// These bytes are not an image, so the editor has no photo to save.
		java.nio.file.Files.write(notAPhoto.toPath(), "not a photo".getBytes());
		EditorActivity editor = AppFlow.openFromGallery(notAPhoto);
		editor.findViewById(R.id.btnOk).performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "PhotoStickers")
				.listFiles();
		// listFiles gives null for a folder that does not exist, so a length of 0 means the folder
		// must exist even though no file was written.
		assertEquals(0, saved.length);
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void trimBitmapCropsToTheOpaqueBox() {
		Bitmap whole = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		whole.eraseColor(Color.BLUE);
		// A fully opaque bitmap keeps its full 100 by 100 size.
		Bitmap trimmed = EditorActivity.TrimBitmap(whole);
		assertEquals(100, trimmed.getWidth());
		assertEquals(100, trimmed.getHeight());

		Bitmap framed = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		// The opaque rectangle spans x 10 to 90 and y 20 to 70, so the trim is 80 by 50 and blue
		// at both corners, (0, 0) and (79, 49).
		new Canvas(framed).drawRect(10, 20, 90, 70, paint);
		trimmed = EditorActivity.TrimBitmap(framed);
		assertEquals(80, trimmed.getWidth());
		assertEquals(50, trimmed.getHeight());
		assertEquals(Color.BLUE, trimmed.getPixel(0, 0));
		assertEquals(Color.BLUE, trimmed.getPixel(79, 49));

		Bitmap empty = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// A fully transparent bitmap has no opaque box, and TrimBitmap is expected to throw.
		assertThrows(IllegalArgumentException.class, () -> EditorActivity.TrimBitmap(empty));
	}

	@Test
	public void scaleCenterCropCoversTheTargetAndCutsTheSides() {
		Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(source);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		// Three stripes: red for x 0 to 100, green for 100 to 300, blue for 300 to 400.
		canvas.drawRect(0, 0, 100, 300, paint);
		paint.setColor(Color.GREEN);
		canvas.drawRect(100, 0, 300, 300, paint);
		paint.setColor(Color.BLUE);
		canvas.drawRect(300, 0, 400, 300, paint);

		// Called on a plain new EditorActivity. Covering 200 by 200 from 400 by 300 takes the
		// larger ratio, 200/300 = 0.667, which gives a 266.7 by 200 image centred at x = (200 -
		// 266.7) / 2 = -33.3.
		Bitmap crop = new EditorActivity().scaleCenterCrop(source, 200, 200);
		assertEquals(200, crop.getWidth());
		assertEquals(200, crop.getHeight());
		// 266.7 wide from x -33.3: red to 33, green to 166, blue after; full height.
		assertEquals(Color.RED, crop.getPixel(20, 2));
		assertEquals(Color.GREEN, crop.getPixel(100, 197));
		assertEquals(Color.BLUE, crop.getPixel(180, 100));
	}
}
