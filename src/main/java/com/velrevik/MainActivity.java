/*
 * Rescans the app's folder on external storage on every resume for IPLSnap_*.jpg files and shows
 * them as square thumbnails. The createnew prompt shows only when there are none. The camera and
 * gallery buttons start requests for a result. A successful result records the source in
 * Utils.selectedImageUri before EditorActivity starts: the picked URI, or null for temp.jpg. That
 * static must therefore be set before the editor opens.
 */
package com.velrevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevik.bitmapUtils.BitmapCompression;
import com.velrevik.bitmapUtils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: lists the saved pictures, or a prompt when there are none, and opens the editor
 * with a photo from the camera or the gallery.
 */
public class MainActivity extends Activity implements OnClickListener {

	/**
	 * This list is static and is also the backing list of the grid's adapter, so clearing it
	 * empties the grid's data too.
	 */
	public static ArrayList<String> imgList = new ArrayList<String>();
	/**
	 * Static so that code outside this activity can read the prompt's visibility. The tests do
	 * this after the editor returns.
	 */
	public static TextView createnew;
	GridView gridView;
	/**
	 * The camera writes its picture to this path, the same file Utils.tempFile gives for temp.jpg
	 * on every other screen.
	 */
	File mFileTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		createnew = findViewById(R.id.createnew);
		gridView = findViewById(R.id.imgGrid);
		findViewById(R.id.btnCamera).setOnClickListener(this);
		findViewById(R.id.btnGallery).setOnClickListener(this);
		mFileTemp = Utils.tempFile(this, "temp.jpg");
	}

	/** Lists the editor's saved pictures again each time the screen shows. */
	@Override
	protected void onResume() {
		super.onResume();
		imgList.clear();
		File[] files = new File(Environment.getExternalStorageDirectory(),
				getString(R.string.app_name)).listFiles();
		if (files != null) {
			// A missing folder gives null and leaves the list empty. Sorting puts the matches in
			// path order.
			Arrays.sort(files);
			for (File f : files)
				if (f.getName().startsWith("IPLSnap_") && f.getName().endsWith(".jpg"))
					imgList.add(f.getAbsolutePath());
		}
		createnew.setVisibility(imgList.size() == 0 ? View.VISIBLE : View.GONE);
		// Each cell is a third of the screen width, so 1080 px gives 360 x 360 cells, and each
		// thumbnail is decoded to that bound.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		// The resource id 0 is never inflated, because getView builds every cell itself and
		// ignores convertView.
		gridView.setAdapter(new ArrayAdapter<String>(this, 0, imgList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = new ImageView(MainActivity.this);
				iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setImageBitmap(BitmapCompression.decodeFile(new File(getItem(position)),
						size, size));
				return iv;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCamera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write to mFileTemp, so the result's data intent is not
			// used for this request.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
			startActivityForResult(intent, EditorActivity.RESULT_FROM_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, EditorActivity.RESULT_FROM_GALLERY);
		}
	}

	/** A photo opens the editor: a picked URI, or null for the camera's temp.jpg. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		// Every request code other than the gallery one counts as the camera, so an earlier
		// gallery URI is cleared here.
		Utils.selectedImageUri = requestCode == EditorActivity.RESULT_FROM_GALLERY ? data.getData()
				: null;
		startActivity(new Intent(this, EditorActivity.class));
	}
}
