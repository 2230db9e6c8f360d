/*
 * Runs the editor end to end from a 200x100 red gallery photo and checks what it shows: which
 * category reads as pressed, which assets the sticker grid lists, how many stickers the editor
 * frame holds, which handles are visible, the opacity and slider, how touches are routed between
 * stickers and the photo, and back navigation. A button counts as pressed when one pixel of its
 * bitmap equals PRESSED. EditorActivity keeps sfv, selectedPos and viewsList in statics, so each
 * test depends on a new editor clearing them.
 */
package com.velrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velrevik.bitmapUtils.Utils;
import com.velrevik.stickers.HsItem;
import com.velrevik.stickers.SingleFingerView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

	/**
	 * An opaque colour. pressed compares pixel (1,1) against it exactly, so the pressed drawable
	 * must be a BitmapDrawable with this colour there.
	 */
	static final int PRESSED = 0xFFE65100;
	EditorActivity editor;

	@Before
	public void setUp() throws Exception {
		// The statics are reset first because they survive between tests in the same process.
		AppFlow.reset();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg");
		editor = AppFlow.openFromGallery(AppFlow.jpeg(photo, 200, 100, Color.RED));
	}

	static boolean pressed(Drawable d) {
		return ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == PRESSED;
	}

	boolean pressed(int buttonId) {
		return pressed(editor.findViewById(buttonId).getBackground());
	}

	void assertGridLists(String folder) {
		GridView gv = editor.findViewById(R.id.horizontal_gridView);
		// Each folder checked here is expected to list exactly two assets, 1.png and 2.png, in
		// that order.
		assertEquals(2, gv.getAdapter().getCount());
		for (int i = 0; i < 2; i++)
			assertEquals("assets://stickers/" + folder + "/" + (i + 1) + ".png",
					((HsItem) gv.getAdapter().getItem(i)).path);
	}

	SingleFingerView addSticker(int position) {
		GridView gv = editor.findViewById(R.id.horizontal_gridView);
		// The view argument is null, so the editor's click handling has to work from the position
		// alone.
		gv.performItemClick(null, position, position);
		// Idling the main looper lets any work the click posted run before the new sticker is read
		// from sfv.
		shadowOf(Looper.getMainLooper()).idle();
		return EditorActivity.sfv;
	}

	static View handle(SingleFingerView sticker) {
		// Child 1 is the handle, since SingleFingerView adds it after the image.
		return sticker.getChildAt(1);
	}

	@Test
	public void opensTheGalleryPhotoInStickerModeWithBeard() {
		assertEquals(200, AppFlow.photo(editor).getWidth());
		assertEquals(100, AppFlow.photo(editor).getHeight());
		// The centre pixel of the red photo. JPEG can shift the channels slightly, so a tolerance
		// of 8 is allowed.
		assertTrue(AppFlow.near(AppFlow.photo(editor).getPixel(100, 50), Color.RED, 8));
		assertTrue(pressed(R.id.beard));
		assertTrue(!pressed(R.id.cap));
		assertTrue(pressed(((ImageView) editor.findViewById(R.id.btnCrown)).getDrawable()));
		// In sticker mode the opacity bar starts hidden.
		assertEquals(View.GONE, editor.findViewById(R.id.skbar).getVisibility());
		assertGridLists("beard");
	}

	@Test
	public void opensTheCameraPhotoFromTempJpg() throws Exception {
		Intent capture = AppFlow.startAndClick(R.id.btnCamera);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the file the camera would, at the EXTRA_OUTPUT path MainActivity chose.
		AppFlow.jpeg(new File(output.getPath()), 120, 90, Color.GREEN);
		// A stale URI from an earlier pick must be cleared by the camera's result.
		Utils.selectedImageUri = Uri.parse("file:///an/earlier/pick.jpg");

		// The data is null, as a camera given EXTRA_OUTPUT returns it, and MainActivity doesn't
		// read it for this request.
		editor = AppFlow.editorAfter(capture, null);
		assertNull(Utils.selectedImageUri);
		assertEquals(120, AppFlow.photo(editor).getWidth());
		assertTrue(AppFlow.near(AppFlow.photo(editor).getPixel(60, 45), Color.GREEN, 8));
	}

	@Test
	public void eachCategoryMarksItselfPressedAndListsItsFolder() {
		editor.findViewById(R.id.cap).performClick();
		assertTrue(pressed(R.id.cap));
		assertTrue(!pressed(R.id.beard));
		assertGridLists("cap");

		editor.findViewById(R.id.turban).performClick();
		assertTrue(pressed(R.id.turban));
		assertTrue(!pressed(R.id.cap));
		assertGridLists("turban");
	}

	@Test
	public void aTappedCellAddsAStickerWithOnlyItsHandleShown() throws Exception {
		SingleFingerView first = addSticker(0);
		FrameLayout flEditor = editor.findViewById(R.id.flEditor);
		// The frame already had one child, and the sticker is appended after it, so the newest
		// sticker is on top.
		assertEquals(2, flEditor.getChildCount());
		assertSame(first, flEditor.getChildAt(1));
		ImageView sticker = (ImageView) first.getChildAt(0);
		// 0.7 is the starting value of Utils.StickerOpacity.
		assertEquals(0.7f, sticker.getAlpha(), 0.001f);
		assertTrue(AppFlow.near(((BitmapDrawable) sticker.getDrawable()).getBitmap()
				.getPixel(40, 40), 0xFF8B4513, 8));
		assertEquals(View.VISIBLE, handle(first).getVisibility());

		SingleFingerView second = addSticker(1);
		assertEquals(3, flEditor.getChildCount());
		assertEquals(View.INVISIBLE, handle(first).getVisibility());
		assertEquals(View.VISIBLE, handle(second).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.skbar).getVisibility());
		// Adding a sticker shows the opacity bar and hides frme.
		assertEquals(View.GONE, editor.findViewById(R.id.frme).getVisibility());

		// A downloaded sticker is listed after the asset ones and is added from its file.
		File downloaded = new File(editor.getFilesDir(), "Stickers/animal_face/d.jpg");
		AppFlow.jpeg(downloaded, 40, 40, Color.BLUE);
		editor.findViewById(R.id.beard).performClick();
		SingleFingerView third = addSticker(2);
		assertEquals(4, flEditor.getChildCount());
		assertTrue(AppFlow.near(((BitmapDrawable) ((ImageView) third.getChildAt(0)).getDrawable())
				.getBitmap().getPixel(20, 20), Color.BLUE, 8));
	}

	@Test
	public void aLaterEditorStartsWithNoneOfTheEarlierStickers() throws Exception {
		addSticker(0);
		// Back finishes this editor, and a new editor is then opened from the same cached photo.
		editor.findViewById(R.id.imageViewBack).performClick();
		File photo = new File(editor.getCacheDir(), "red.jpg");
		editor = AppFlow.openFromGallery(photo);
		// The new editor must have cleared the statics, so the old sticker is neither current nor
		// listed.
		assertNull(EditorActivity.sfv);
		SingleFingerView sticker = addSticker(0);
		assertEquals(1, EditorActivity.viewsList.size());
		assertSame(sticker, EditorActivity.viewsList.get(0));
	}

	@Test
	public void oneFingerMovesRotatesScalesAndSelectsStickers() {
		FrameLayout flEditor = editor.findViewById(R.id.flEditor);
		SingleFingerView first = addSticker(0);
		SingleFingerView second = addSticker(1);
		// Both stickers start centred in flEditor. They are 80x80, so each image's left edge sits
		// 40 left of the centre.
		float cx = flEditor.getWidth() / 2f, cy = flEditor.getHeight() / 2f;
		View secondImage = second.getChildAt(0);

		// Drag the top sticker 70 to the right.
		AppFlow.touch(flEditor, MotionEvent.ACTION_DOWN, cx, cy);
		// The second sticker is on top and takes the touch, so only it moves; the first stays at
		// cx - 40.
		AppFlow.touch(flEditor, MotionEvent.ACTION_MOVE, cx + 70, cy);
		AppFlow.touch(flEditor, MotionEvent.ACTION_UP, cx + 70, cy);
		assertEquals(cx + 70 - 40, secondImage.getTranslationX(), 0.01f);
		assertEquals(0, first.getChildAt(0).getTranslationX() - (cx - 40), 0.01f);

		// Its handle, at the corner (+40, +40), turned a quarter clockwise and out to 1.5 times.
		AppFlow.touch(flEditor, MotionEvent.ACTION_DOWN, cx + 110, cy + 40);
		AppFlow.touch(flEditor, MotionEvent.ACTION_MOVE, cx + 10, cy + 60);
		AppFlow.touch(flEditor, MotionEvent.ACTION_UP, cx + 10, cy + 60);
		assertEquals(90, secondImage.getRotation(), 0.01f);
		assertEquals(1.5f, secondImage.getScaleX(), 0.001f);
		assertSame(second, EditorActivity.sfv);

		// The first sticker's left part is clear of the second one now.
		AppFlow.touch(flEditor, MotionEvent.ACTION_DOWN, cx - 35, cy);
		AppFlow.touch(flEditor, MotionEvent.ACTION_UP, cx - 35, cy);
		assertSame(first, EditorActivity.sfv);
		// 0 is the tag the first added sticker is expected to carry.
		assertEquals(0, EditorActivity.selectedPos);
		assertEquals(View.VISIBLE, handle(first).getVisibility());
		assertEquals(View.INVISIBLE, handle(second).getVisibility());

		// A touch on neither sticker goes through to the photo.
		ImageView photo = editor.findViewById(R.id.ZoomableImageView);
		float[] before = new float[9], after = new float[9];
		photo.getImageMatrix().getValues(before);
		// (5, 5) is off both stickers, so both refuse the DOWN and the frame passes the drag to
		// the photo, which pans by the 10 moved. The current sticker stays the first one.
		AppFlow.touch(flEditor, MotionEvent.ACTION_DOWN, 5, 5);
		AppFlow.touch(flEditor, MotionEvent.ACTION_MOVE, 15, 5);
		photo.getImageMatrix().getValues(after);
		// Index 2 of the matrix values is the x translation.
		assertEquals(before[2] + 10, after[2], 0.01f);
		assertSame(first, EditorActivity.sfv);
	}

	@Test
	public void theSliderSetsTheCurrentStickersOpacity() {
		SeekBar slider = editor.findViewById(R.id.seekBar1);
		// With no sticker yet, the slider must leave the stored progress at 70.
		slider.setProgress(30);
		assertEquals(70, Utils.StickerOpaProgsVal);

		SingleFingerView sticker = addSticker(0);
		// The crown button and then the opacity button swap the facemarks panel for the opacity
		// bar.
		editor.findViewById(R.id.btnCrown).performClick();
		editor.findViewById(R.id.btnOpacity).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.skbar).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.facemarks).getVisibility());
		assertTrue(pressed(((ImageView) editor.findViewById(R.id.btnOpacity)).getDrawable()));
		// Progress maps to the current sticker's alpha as progress / 100, so 40 gives 0.4, and it
		// is stored as the new progress.
		slider.setProgress(40);
		assertEquals(0.4f, sticker.getChildAt(0).getAlpha(), 0.001f);
		assertEquals(40, Utils.StickerOpaProgsVal);
	}

	@Test
	public void theStickersButtonBringsBackBeardAndHidesEveryHandle() {
		SingleFingerView first = addSticker(0);
		SingleFingerView second = addSticker(1);
		// A category other than beard is chosen first, so that the switch back to beard can be
		// seen.
		editor.findViewById(R.id.cap).performClick();
		editor.findViewById(R.id.btnCrown).performClick();
		assertEquals(View.GONE, editor.findViewById(R.id.skbar).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.facemarks).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.frme).getVisibility());
		assertTrue(pressed(R.id.beard));
		assertGridLists("beard");
		assertEquals(View.INVISIBLE, handle(first).getVisibility());
		assertEquals(View.INVISIBLE, handle(second).getVisibility());
	}

	@Test
	public void backButtonAndKeyReturnToMainActivity() throws Exception {
		editor.findViewById(R.id.imageViewBack).performClick();
		assertBackToMain();

		editor = AppFlow.openFromGallery(new File(
				RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg"));
		// The hardware back key must behave the same as the back button.
		editor.onBackPressed();
		assertBackToMain();
	}

	void assertBackToMain() {
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// CLEAR_TOP brings back the existing MainActivity instead of stacking a new one.
		assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(editor.isFinishing());
		// createnew is the static set by the MainActivity that AppFlow built, whose onResume found
		// no saved pictures.
		assertEquals(View.VISIBLE, MainActivity.createnew.getVisibility());
	}
}
