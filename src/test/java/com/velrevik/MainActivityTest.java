/*
 * Drives the start screen under Robolectric. With no saved pictures, the create-new view shows and
 * the gallery button asks for a pick. A cancelled pick starts nothing, and a returned photo opens
 * EditorActivity with its URI kept in Utils.selectedImageUri.
 */
package com.velrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velrevik.bitmapUtils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// MainActivity.imgList and Utils.selectedImageUri are static and are asserted on below, so
		// each test begins from AppFlow.reset().
		AppFlow.reset();
	}

	@Test
	public void noPicturesShowsCreateNewAndAGalleryPhotoOpensTheEditor() {
		Intent pick = AppFlow.startAndClick(R.id.btnGallery);
		assertTrue(MainActivity.imgList.isEmpty());
		assertEquals(View.VISIBLE, MainActivity.createnew.getVisibility());
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		ShadowActivity main = shadowOf(AppFlow.main.get());
		// Only a RESULT_OK answer that carries data may open the editor; a cancel with null data
		// must leave the started-activity queue empty.
		main.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(main.getNextStartedActivity());

		Uri photo = Uri.parse("file:///sdcard/photo.jpg");
		main.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(EditorActivity.class.getName(),
				main.getNextStartedActivity().getComponent().getClassName());
		assertEquals(photo, Utils.selectedImageUri);
	}
}
