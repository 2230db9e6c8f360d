/*
 * Lets the user place stickers over a photo and save the result as a JPEG. onCreate decodes the
 * background either from Utils.selectedImageUri or from temp.jpg, then FIND_VIEW_BY_ID shows it,
 * wires every button and ends with OpenSticker, which fills the horizontal grid from the first
 * asset sticker folder plus the files under Stickers/animal_face. Tapping a grid cell decodes that
 * sticker into the static bmp and inflates a SingleFingerView onto flEditor; the static sfv and
 * viewsList hold the current sticker and all added ones, and the opacity seekbar writes to sfv.
 * Saving captures flEditor, trims transparent borders, writes under an app-named folder on
 * external storage and opens ViewImage. A new background comes from the camera or gallery, passes
 * through CropImageActivity2 and is decoded again in onActivityResult.
 */
package com.velrevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.velrevik.bitmapUtils.BitmapCompression;
import com.velrevik.bitmapUtils.Utils;
import com.velrevik.stickers.HsItem;
import com.velrevik.stickers.SingleFingerView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EditorActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Log tag for every Log call in this activity, taken from the class's simple name.
	 */
	String Tag = EditorActivity.class.getSimpleName();
	ImageView btnGallery;
	ImageView btnCrown, btnOpacity;

	LinearLayout Include_LL_Seekbar, ll_container;
	ZoomControls ZoomControls;
	Button btnEditGallery, btnEditSticker, btnEditStickerOpacity, btnShare;

	SeekBar Opacity_seekBar;
	/**
	 * The sticker the seekbar and push-view calls act on; it is reassigned whenever a sticker is
	 * inflated, and onCreate resets it to null.
	 */
	public static SingleFingerView sfv;
	RelativeLayout llseekbar, frme, facemarks;
	HorizontalScrollView hsv;
	private ImageLoader imageLoader;
	private DisplayImageOptions optsFull, optsThumb;
	/**
	 * Bitmap of the most recently tapped sticker; onItemClick decodes it and the
	 * RESULT_FROM_STICKER branch of onActivityResult reuses it for a new sticker view.
	 */
	public static Bitmap bmp;
	int w;
	int h;
	/**
	 * Sizes read right after decoding: BitWidth and BitHeight for the first background, BitWidth2
	 * and BitHeight2 for a replacement background.
	 */
	int BitHeight, BitWidth, BitWidth2, BitHeight2;

	String[] StickerFolder;
	int width;

	Bitmap croppedImage;
	public static Bitmap selectedImg;
	/**
	 * Every sticker view added to flEditor since onCreate, in insertion order; each view's tag is
	 * the index it received when added.
	 */
	public static ArrayList<SingleFingerView> viewsList = new ArrayList<SingleFingerView>();
	Matrix matrix = new Matrix();

	ImageButton beard, cap, eyewear, hair, mustache, scarf, tie, turban;

	String folderName;
	/**
	 * Grid position of the last tapped sticker cell.
	 */
	int pos = 0;
	TextView textViewTitle;
	Typeface typefaceTitle;
	/**
	 * Index in viewsList of the most recently added sticker, which is always the last index after
	 * an add.
	 */
	public static int selectedPos;
	/**
	 * Backing list for ImageAdapter: the asset entries of the current category first, then the
	 * files in the local sticker folder.
	 */
	ArrayList<HsItem> stickerItems = new ArrayList<HsItem>();
	GridView gv;
	ImageAdapter adapter;
	/**
	 * folders holds the subfolder names under the assets "stickers" directory, indexed 0 to 7 by
	 * the category buttons; names holds the asset paths of the category now shown, already
	 * prefixed with their folder.
	 */
	private String[] folders, names;
	/**
	 * mFileTemp is both the camera's output target and the background source when
	 * Utils.selectedImageUri is null; mFileTemp2 is read when a crop returns without
	 * Utils.selectedImageUri2.
	 */
	File mGalleryFolder, mFileTemp2, mFileTemp;

	DisplayMetrics Dm;
	FrameLayout flEditor;
	String applicationName, path;
	Uri mImageUri, selectedImageUri2, selectedImageUri, screenshotUri;
	FrameLayout.LayoutParams params;
	ImageButton ib_seekbar_Close;
	String FOLDER_NAME;

	TouchImageView ivPhotoImages;
	ImageView btnSave, btnback;
	File file;
	Bitmap croppedEditImage;
	String pathsign;
	/**
	 * Request code for CropImageActivity2; its result reloads the background in onActivityResult.
	 */
	public static final int BACK_FROM_ACTIVITY = 98;
	public ImageView mPushView;
	public ImageView mPushDelete;
	Animation Anim;
	TouchImageView CustomZoomView;

	/**
	 * Request codes for startActivityForResult. RESULT_FROM_STICKER is also passed to setResult as
	 * a result code.
	 */
	public static final int RESULT_FROM_CAMERA = 1;
	public static final int RESULT_FROM_GALLERY = 2;
	public static final int RESULT_FROM_STICKER = 4;
	public static final int RESULT_FROM_BACK_GRID = 7;

	private Uri mImageSavedUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_activity);
		// The stickers of an earlier editor are not this one's.
		viewsList.clear();
		sfv = null;
		Log.d(Tag, "Name Of Tag is : " + Tag);
		// Keeps the display on while editing; onStop and onDestroy clear the flag, and only
		// onCreate adds it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(Dm);
		// Screen size in pixels; h bounds the decoded background and w is the second bound when
		// decoding from a file.
		h = Dm.heightPixels;
		w = Dm.widthPixels;
		typefaceTitle = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), Utils.appFontTitle);
		applicationName = getResources().getString(R.string.app_name);

		// Creates the external folder named after the app that getOutPutPath later writes into;
		// applicationName must be set first.
		mGalleryFolder = createFolders();
		String state2 = Environment.getExternalStorageState();
		// With external storage mounted the temp file sits in its root, otherwise in the app's
		// private files directory; mFileTemp below follows the same rule.
		if (Environment.MEDIA_MOUNTED.equals(state2)) {
			mFileTemp2 = new File(Environment.getExternalStorageDirectory(),
					"temp2.jpg");
		} else {
			mFileTemp2 = new File(getFilesDir(), "temp2.jpg");
		}
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					"temp.jpg");
		} else {
			mFileTemp = new File(getFilesDir(), "temp.jpg");
		}

		// Two sources for the background: a URI left in Utils, decoded with its orientation
		// corrected and bounded by h, or temp.jpg, decoded within h by w and then rotated by its
		// stored orientation.
		if (Utils.selectedImageUri != null) {
			selectedImageUri = Utils.selectedImageUri;
			try {
				croppedImage = BitmapCompression.getCorrectlyOrientedImage(
						getApplicationContext(), selectedImageUri, h);
				BitWidth = croppedImage.getWidth();
				BitHeight = croppedImage.getHeight();
				Log.d(Tag, "bit width" + BitWidth);
				Log.d(Tag, "bit height" + BitHeight);
				// Scaling to the bitmap's own width and height keeps its size; copy then gives a
				// mutable ARGB_8888 bitmap.
				croppedImage = Bitmap.createScaledBitmap(croppedImage,
						BitWidth, BitHeight, false);
				croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (IOException e) {
				// An IOException is only printed; the rest of onCreate still runs.
				e.printStackTrace();
			}
		} else {
			croppedImage = BitmapCompression.decodeFile(mFileTemp, h, w);
			croppedImage = BitmapCompression.adjustImageOrientation(mFileTemp,
					croppedImage);
			BitWidth = croppedImage.getWidth();
			BitHeight = croppedImage.getHeight();
			croppedImage = Bitmap
					.createScaledBitmap(croppedImage, BitWidth, BitHeight,
							false);
			croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);

		}
		try {
			// A failed listing is ignored and leaves StickerFolder null.
			StickerFolder = getAssets().list("stickers");
		} catch (IOException e) {
		}
		// Must follow the decoding above, because FIND_VIEW_BY_ID hands croppedImage to the
		// zoomable image view.
		FIND_VIEW_BY_ID();
	}

	/**
	 * Finds the views, attaches every listener, builds the first sticker list and grid, and
	 * finishes with OpenSticker, which relies on all of the views and folders found here.
	 */
	private void FIND_VIEW_BY_ID() {

		ll_container = findViewById(R.id.ll_container);
		flEditor = findViewById(R.id.flEditor);

		ivPhotoImages = findViewById(R.id.ZoomableImageView);
		// Shows the decoded background; the logged width and height are read before layout, so
		// they are the view's sizes at this early point.
		ivPhotoImages.setImageBitmap(croppedImage);
		Log.d(Tag, "ivPhotoImages width" + ivPhotoImages.getWidth());
		Log.d(Tag, "ivPhotoImages height" + ivPhotoImages.getHeight());
		btnSave = findViewById(R.id.btnOk);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide all View During Saving
				for (int i = 0; i < viewsList.size(); i++) {
					// hidePushView is called on every sticker before getFrameBitmap captures
					// flEditor, so whatever those calls hide is left out of the saved image.
					viewsList.get(i).hidePushView();
					sfv.hidePushView();
				}
				// saveImage assigns file, so it must run before file is read for the extra. A failed
				// save keeps the editor open.
				if (!saveImage())
					return;
				// ViewImage receives the saved file's absolute path under "imgPath"; finish then
				// closes the editor.
				Intent nv = new Intent(getApplicationContext(), ViewImage.class);
				nv.putExtra("imgPath", file.getAbsolutePath());
				startActivity(nv);
				finish();

			}
		});

		btnback = findViewById(R.id.imageViewBack);
		btnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as onBackPressed: MainActivity.createnew is shown only when
				// MainActivity.imgList is empty, both before and after the start, and CLEAR_TOP
				// brings back the existing MainActivity.
				Intent newIntent = new Intent(EditorActivity.this,
						MainActivity.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (MainActivity.imgList.size() == 0) {
					MainActivity.createnew.setVisibility(View.VISIBLE);
				} else {
					MainActivity.createnew.setVisibility(View.GONE);
				}
				startActivity(newIntent);
				if (MainActivity.imgList.size() == 0) {
					MainActivity.createnew.setVisibility(View.VISIBLE);
				} else {
					MainActivity.createnew.setVisibility(View.GONE);
				}
				finish();
			}
		});

		btnCrown = findViewById(R.id.btnCrown);
		btnCrown.setOnClickListener(this);

		btnOpacity = findViewById(R.id.btnOpacity);
		btnOpacity.setOnClickListener(this);

		btnGallery = findViewById(R.id.btnGallery);
		btnGallery.setOnClickListener(this);

		hsv = findViewById(R.id.hsv);

		// Full-screen layout params, w by h, centred with zero margins.
		params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = 0;
		params.topMargin = 0;
		params.gravity = Gravity.CENTER;

		llseekbar = findViewById(R.id.skbar);
		frme = findViewById(R.id.frme);
		facemarks = findViewById(R.id.facemarks);

		Opacity_seekBar = findViewById(R.id.seekBar1);
		// Range 0 to 100 maps directly to alpha 0.0 to 1.0. Both values are set before the
		// listener is attached, so the starting 70 changes no sticker.
		Opacity_seekBar.setProgress(70);
		Opacity_seekBar.setMax(100);

		Opacity_seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only acts once a sticker is selected. Progress 45 gives alpha 0.45 on sfv, and
				// the raw 45 goes to Utils.StickerOpaProgsVal; new stickers instead start from
				// Utils.StickerOpacity.
				if (sfv != null) {
					sfv.setStickerAlpha((float) progress / 100);
					Utils.StickerOpaProgsVal = progress;
				}
			}
		});

		try {
			// The eight category buttons index this array from 0 to 7 in their own order, so the
			// assets "stickers" directory has to list at least eight subfolders.
			folders = getAssets().list("stickers");
		} catch (IOException e) {
		}
		// Fixed for every category, so all categories append the same downloaded files from
		// Stickers/animal_face.
		folderName = "animal_face";

		textViewTitle = findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(typefaceTitle);
		stickerItems.clear();

		names = getNames("stickers/" + folders[0]);// static images
		for (String path : names)
			stickerItems.add(new HsItem("assets://" + path, true));

		// dynamic images
		File root = new File(getFilesDir() + "/Stickers/" + folderName);
		// Creating the folder first means listFiles looks at an existing directory even on the
		// first run.
		if (!root.exists()) {
			root.mkdirs();
		}
		File[] localList = root.listFiles();
		for (File path : localList) {
			stickerItems.add(new HsItem("file://" + path.getAbsolutePath(), true));
		}

		// The loader must be configured before getInstance is used by the adapter's displayImage
		// calls.
		initImageLoader();
		imageLoader = ImageLoader.getInstance();

		gv = this.findViewById(R.id.horizontal_gridView);
		// The adapter reads stickerItems each time a cell is drawn, so the list must be filled
		// before the grid lays out.
		adapter = new ImageAdapter(this);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);

		///////////////////////////// Face Masks

		beard = findViewById(R.id.beard);

		cap = findViewById(R.id.cap);

		eyewear = findViewById(R.id.eyewear);

		hair = findViewById(R.id.hair);

		mustache = findViewById(R.id.mustache);

		scarf = findViewById(R.id.scarf);

		tie = findViewById(R.id.tie);

		turban = findViewById(R.id.turban);

		// Each category button marks itself pressed and the other seven unpressed, then rebuilds
		// stickerItems and the grid from its own asset folder.
		beard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beard.setBackgroundResource(R.drawable.beard_press);
				cap.setBackgroundResource(R.drawable.cap_unpress);
				eyewear.setBackgroundResource(R.drawable.eyewear_unpress);
				hair.setBackgroundResource(R.drawable.hair_unpress);
				mustache.setBackgroundResource(R.drawable.mustache_unpress);
				scarf.setBackgroundResource(R.drawable.scarf_unpress);
				tie.setBackgroundResource(R.drawable.tie_unpress);
				turban.setBackgroundResource(R.drawable.turban_unpress);

				// Shows the sticker grid area, which the opacity mode and onItemClick hide.
				frme.setVisibility(View.VISIBLE);
				// Stickers==================
				stickerItems.clear();
				// Beard maps to folders[0]; the following buttons take 1 through 7 in the order
				// cap, eyewear, hair, mustache, scarf, tie, turban.
				names = getNames("stickers/" + folders[0]);
				for (String path : names) {
					stickerItems.add(new HsItem("assets://" + path, true));
				}
					
				File root = new File(getFilesDir() + "/Stickers/" + folderName);
				if (!root.exists()) {
					root.mkdirs();
				}
				File[] localList = root.listFiles();
				for (File path : localList) {
					stickerItems.add(new HsItem("file://" + path.getAbsolutePath(),
							true));
				}

				// A fresh ImageAdapter is built for each category instead of notifying the old
				// one; the grid then draws the rebuilt stickerItems from its first cell.
				initImageLoader();
				imageLoader = ImageLoader.getInstance();

				gv = findViewById(R.id.horizontal_gridView);
				adapter = new ImageAdapter(EditorActivity.this);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(EditorActivity.this);

			}
		});

		cap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				beard.setBackgroundResource(R.drawable.beard_unpress);
				cap.setBackgroundResource(R.drawable.cap_press);
				eyewear.setBackgroundResource(R.drawable.eyewear_unpress);
				hair.setBackgroundResource(R.drawable.hair_unpress);
				mustache.setBackgroundResource(R.drawable.mustache_unpress);
				scarf.setBackgroundResource(R.drawable.scarf_unpress);
				tie.setBackgroundResource(R.drawable.tie_unpress);
				turban.setBackgroundResource(R.drawable.turban_unpress);

				frme.setVisibility(View.VISIBLE);

				// Stickers==================
				stickerItems.clear();
				// Cap reads the second asset folder.
				names = getNames("stickers/" + folders[1]);
				for (String path : names) {
					stickerItems.add(new HsItem("assets://" + path, true));
				}

				File root = new File(getFilesDir() + "/Stickers/" + folderName);
				if (!root.exists()) {
					root.mkdirs();
				}
				File[] localList = root.listFiles();
				for (File path : localList) {
					stickerItems.add(new HsItem("file://" + path.getAbsolutePath(),
							true));
				}

				initImageLoader();
				imageLoader = ImageLoader.getInstance();

				gv = findViewById(R.id.horizontal_gridView);
				adapter = new ImageAdapter(EditorActivity.this);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(EditorActivity.this);

			}
		});

		eyewear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beard.setBackgroundResource(R.drawable.beard_unpress);
				cap.setBackgroundResource(R.drawable.cap_unpress);
				eyewear.setBackgroundResource(R.drawable.eyewear_press);
				hair.setBackgroundResource(R.drawable.hair_unpress);
				mustache.setBackgroundResource(R.drawable.mustache_unpress);
				scarf.setBackgroundResource(R.drawable.scarf_unpress);
				tie.setBackgroundResource(R.drawable.tie_unpress);
				turban.setBackgroundResource(R.drawable.turban_unpress);

				frme.setVisibility(View.VISIBLE);

				// Stickers==================
				stickerItems.clear();
				// Eyewear reads the third asset folder.
				names = getNames("stickers/" + folders[2]);
				for (String path : names) {
					stickerItems.add(new HsItem("assets://" + path, true));
				}

				File root = new File(getFilesDir() + "/Stickers/" + folderName);
				if (!root.exists()) {
					root.mkdirs();
				}
				File[] localList = root.listFiles();
				for (File path : localList) {
					stickerItems.add(new HsItem("file://" + path.getAbsolutePath(),
							true));
				}

				initImageLoader();
				imageLoader = ImageLoader.getInstance();

				gv = findViewById(R.id.horizontal_gridView);
				adapter = new ImageAdapter(EditorActivity.this);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(EditorActivity.this);
			}
		});

		hair.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beard.setBackgroundResource(R.drawable.beard_unpress);
				cap.setBackgroundResource(R.drawable.cap_unpress);
				eyewear.setBackgroundResource(R.drawable.eyewear_unpress);
				hair.setBackgroundResource(R.drawable.hair_press);
				mustache.setBackgroundResource(R.drawable.mustache_unpress);
				scarf.setBackgroundResource(R.drawable.scarf_unpress);
				tie.setBackgroundResource(R.drawable.tie_unpress);
				turban.setBackgroundResource(R.drawable.turban_unpress);

				frme.setVisibility(View.VISIBLE);

				// Stickers==================
				stickerItems.clear();
				// Hair reads the fourth asset folder.
				names = getNames("stickers/" + folders[3]);
				for (String path : names) {
					stickerItems.add(new HsItem("assets://" + path, true));
				}

				File root = new File(getFilesDir() + "/Stickers/" + folderName);
				if (!root.exists()) {
					root.mkdirs();
				}
				File[] localList = root.listFiles();
				for (File path : localList) {
					stickerItems.add(new HsItem("file://" + path.getAbsolutePath(),
							true));
				}
				initImageLoader();
				imageLoader = ImageLoader.getInstance();

				gv = findViewById(R.id.horizontal_gridView);
				adapter = new ImageAdapter(EditorActivity.this);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(EditorActivity.this);
			}
		});

		mustache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beard.setBackgroundResource(R.drawable.beard_unpress);
				cap.setBackgroundResource(R.drawable.cap_unpress);

				eyewear.setBackgroundResource(R.drawable.eyewear_unpress);
				hair.setBackgroundResource(R.drawable.hair_unpress);
				mustache.setBackgroundResource(R.drawable.mustache_press);
				scarf.setBackgroundResource(R.drawable.scarf_unpress);
				tie.setBackgroundResource(R.drawable.tie_unpress);
				turban.setBackgroundResource(R.drawable.turban_unpress);

				frme.setVisibility(View.VISIBLE);

				// Stickers==================
				stickerItems.clear();
				// Mustache reads the fifth asset folder.
				names = getNames("stickers/" + folders[4]);
				for (String path : names) {
					stickerItems.add(new HsItem("assets://" + path, true));
				}

				File root = new File(getFilesDir() + "/Stickers/" + folderName);
				if (!root.exists()) {
					root.mkdirs();
				}
				File[] localList = root.listFiles();
				for (File path : localList) {
					stickerItems.add(new HsItem("file://" + path.getAbsolutePath(),
							true));
				}

				initImageLoader();
				imageLoader = ImageLoader.getInstance();

				gv = findViewById(R.id.horizontal_gridView);
				adapter = new ImageAdapter(EditorActivity.this);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(EditorActivity.this);
			}
		});

		scarf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beard.setBackgroundResource(R.drawable.beard_unpress);
				cap.setBackgroundResource(R.drawable.cap_unpress);

				eyewear.setBackgroundResource(R.drawable.eyewear_unpress);
				hair.setBackgroundResource(R.drawable.hair_unpress);
				mustache.setBackgroundResource(R.drawable.mustache_unpress);
				scarf.setBackgroundResource(R.drawable.scarf_press);
				tie.setBackgroundResource(R.drawable.tie_unpress);
				turban.setBackgroundResource(R.drawable.turban_unpress);

				frme.setVisibility(View.VISIBLE);

				// Stickers==================
				stickerItems.clear();
				// Scarf reads the sixth asset folder.
				names = getNames("stickers/" + folders[5]);
				for (String path : names) {
					stickerItems.add(new HsItem("assets://" + path, true));
				}

				File root = new File(getFilesDir() + "/Stickers/" + folderName);
				if (!root.exists()) {
					root.mkdirs();
				}
				File[] localList = root.listFiles();
				for (File path : localList) {
					stickerItems.add(new HsItem("file://" + path.getAbsolutePath(),
							true));
				}

				initImageLoader();
				imageLoader = ImageLoader.getInstance();

				gv = findViewById(R.id.horizontal_gridView);
				adapter = new ImageAdapter(EditorActivity.this);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(EditorActivity.this);
			}
		});

		tie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				beard.setBackgroundResource(R.drawable.beard_unpress);
				cap.setBackgroundResource(R.drawable.cap_unpress);

				eyewear.setBackgroundResource(R.drawable.eyewear_unpress);
				hair.setBackgroundResource(R.drawable.hair_unpress);
				mustache.setBackgroundResource(R.drawable.mustache_unpress);
				scarf.setBackgroundResource(R.drawable.scarf_unpress);
				tie.setBackgroundResource(R.drawable.tie_press);
				turban.setBackgroundResource(R.drawable.turban_unpress);

				frme.setVisibility(View.VISIBLE);

				// Stickers==================
				stickerItems.clear();
				// Tie reads the seventh asset folder.
				names = getNames("stickers/" + folders[6]);
				for (String path : names) {
					stickerItems.add(new HsItem("assets://" + path, true));
				}

				File root = new File(getFilesDir() + "/Stickers/" + folderName);
				if (!root.exists()) {
					root.mkdirs();
				}
				File[] localList = root.listFiles();
				for (File path : localList) {
					stickerItems.add(new HsItem("file://" + path.getAbsolutePath(),
							true));
				}

				initImageLoader();
				imageLoader = ImageLoader.getInstance();

				gv = findViewById(R.id.horizontal_gridView);
				adapter = new ImageAdapter(EditorActivity.this);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(EditorActivity.this);
			}
		});

		turban.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				beard.setBackgroundResource(R.drawable.beard_unpress);
				cap.setBackgroundResource(R.drawable.cap_unpress);

				eyewear.setBackgroundResource(R.drawable.eyewear_unpress);
				hair.setBackgroundResource(R.drawable.hair_unpress);
				mustache.setBackgroundResource(R.drawable.mustache_unpress);
				scarf.setBackgroundResource(R.drawable.scarf_unpress);
				tie.setBackgroundResource(R.drawable.tie_unpress);
				turban.setBackgroundResource(R.drawable.turban_press);

				frme.setVisibility(View.VISIBLE);

				// Stickers==================
				stickerItems.clear();
				// Turban reads the eighth asset folder, so folders needs at least eight entries.
				names = getNames("stickers/" + folders[7]);
				for (String path : names) {
					stickerItems.add(new HsItem("assets://" + path, true));
				}

				File root = new File(getFilesDir() + "/Stickers/" + folderName);
				if (!root.exists()) {
					root.mkdirs();
				}
				File[] localList = root.listFiles();
				for (File path : localList) {
					stickerItems.add(new HsItem("file://" + path.getAbsolutePath(),
							true));
				}

				initImageLoader();
				imageLoader = ImageLoader.getInstance();

				gv = findViewById(R.id.horizontal_gridView);
				adapter = new ImageAdapter(EditorActivity.this);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(EditorActivity.this);

			}
		});

		// Runs last because it uses the category buttons, hsv, frme, facemarks and folders
		// assigned above.
		OpenSticker();

	}

	@Override
	public void onClick(View v) {

		// Shared handler for btnGallery, btnCrown and btnOpacity; the category buttons and save
		// and back have their own listeners.
		switch (v.getId()) {
			case R.id.btnGallery:
				// Opens the camera-or-gallery dialog that replaces the background photo.
				selectPipPhoto();
				break;

			// Returns to sticker mode with the first category selected, doing the same work as
			// OpenSticker.
			case R.id.btnCrown:

				btnOpacity.setImageResource(R.drawable.opacity_unpress);
				btnCrown.setImageResource(R.drawable.stickers_press);

				beard.setBackgroundResource(R.drawable.beard_press);
				cap.setBackgroundResource(R.drawable.cap_unpress);
				eyewear.setBackgroundResource(R.drawable.eyewear_unpress);
				hair.setBackgroundResource(R.drawable.hair_unpress);
				mustache.setBackgroundResource(R.drawable.mustache_unpress);
				scarf.setBackgroundResource(R.drawable.scarf_unpress);
				tie.setBackgroundResource(R.drawable.tie_unpress);
				turban.setBackgroundResource(R.drawable.turban_unpress);

				// Scrolls the category strip back to the beard button. Before layout both values
				// read 0, which still scrolls to the start.
				int x = beard.getLeft();
				int y = beard.getTop();

				hsv.scrollTo(x, y);
				// Result code handed back to whatever started this activity; a later sticker tap
				// overwrites it with RESULT_OK.
				setResult(RESULT_FROM_STICKER, new Intent());
				// Sticker mode: the seekbar panel is hidden and the category strip and grid are
				// shown, the reverse of the opacity case.
				llseekbar.setVisibility(View.GONE);
				facemarks.setVisibility(View.VISIBLE);
				frme.setVisibility(View.VISIBLE);

				// Stickers==================
				stickerItems.clear();
				names = getNames("stickers/" + folders[0]);
				for (String path : names) {
					stickerItems.add(new HsItem("assets://" + path, true));
				}

				File root = new File(getFilesDir() + "/Stickers/" + folderName);
				if (!root.exists()) {
					root.mkdirs();
				}
				File[] localList = root.listFiles();
				for (File path : localList) {
					stickerItems.add(new HsItem("file://" + path.getAbsolutePath(), true));
				}

				initImageLoader();
				imageLoader = ImageLoader.getInstance();

				gv = findViewById(R.id.horizontal_gridView);
				adapter = new ImageAdapter(EditorActivity.this);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(EditorActivity.this);
				// Hides the push view of every placed sticker so none stays marked while a new one
				// is chosen.
				for (int i = 0; i < viewsList.size(); i++) {
					viewsList.get(i).hidePushView();
					sfv.hidePushView();

				}

				break;

			case R.id.btnOpacity:
				// Opacity mode: shows the seekbar, hides the grid and categories, and swaps the
				// two mode icons.
				llseekbar.setVisibility(View.VISIBLE);
				frme.setVisibility(View.GONE);
				facemarks.setVisibility(View.GONE);
				btnOpacity.setImageResource(R.drawable.opacity_press);
				btnCrown.setImageResource(R.drawable.stickers_unpress);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the app-named folder under external storage, creating it if needed. Both version
	 * branches pick the same base; a null base or a failed mkdirs falls back to the storage root.
	 */
	private File createFolders() {
		File baseDir;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			baseDir = Environment.getExternalStorageDirectory();
		} else {
			baseDir = Environment.getExternalStorageDirectory();
		}
		File aviaryFolder;
		if (baseDir == null) {
			aviaryFolder = Environment.getExternalStorageDirectory();
		} else {
			aviaryFolder = new File(baseDir, applicationName);
			if (!aviaryFolder.exists() && !aviaryFolder.mkdirs())
				aviaryFolder = Environment.getExternalStorageDirectory();
		}
		return aviaryFolder;
	}

	/**
	 * Renders flEditor, background and stickers together, through its drawing cache; the bitmap is
	 * taken before the cache is destroyed.
	 */
	public Bitmap getFrameBitmap() {
		flEditor.postInvalidate();
		flEditor.setDrawingCacheEnabled(true);
		flEditor.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(flEditor.getDrawingCache());
		flEditor.destroyDrawingCache();
		return bm;
	}

	/**
	 * Crops the bitmap to the box around its non-transparent pixels. Each side is found by
	 * scanning inward until a column or row holds any pixel other than Color.TRANSPARENT; -1
	 * stands for "not found yet".
	 */
	public static Bitmap TrimBitmap(Bitmap bmp) {
		int imgHeight = bmp.getHeight();
		int imgWidth = bmp.getWidth();
		// TRIMMED LEFT
		int smallX = -1;
		// The outer loop stops at the first column after one has been found; the inner loop looks
		// for any non-transparent pixel in the column.
		for (int x = 0; x < imgWidth; x++) {
			if (smallX != -1)
				break;
			for (int y = 0; y < imgHeight; y++) {
				if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
					smallX = x;
					break;
				}
			}
		}
		// TRIMMED RIGHT
		int largeX = -1;
		// Same scan from the last column leftward, giving the inclusive right edge.
		for (int x = imgWidth - 1; x >= 0; x--) {
			if (largeX != -1)
				break;
			for (int y = 0; y < imgHeight; y++) {
				if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
					largeX = x;
					break;
				}
			}
		}
		// TRIMMED TOP
		int smallY = -1;
		// Rows scanned top down. For a 100 by 50 bitmap opaque only in rows 5 to 44, smallY
		// becomes 5 and largeY 44, giving height 40.
		for (int y = 0; y < imgHeight; y++) {
			if (smallY != -1)
				break;
			for (int x = 0; x < imgWidth; x++) {
				if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
					smallY = y;
					break;
				}
			}
		}
		// TRIMMED BOTTOM
		int largeY = -1;
		// Bottom edge scanned upward from the last row; every side can read each pixel once in the
		// worst case.
		for (int y = imgHeight - 1; y >= 0; y--) {
			if (largeY != -1)
				break;
			for (int x = 0; x < imgWidth; x++) {
				if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
					largeY = y;
					break;
				}
			}
		}
		// The found edges are inclusive. For opaque columns 10 through 89 the crop starts at x 10
		// with width 80. A fully transparent bitmap leaves all four edges at -1, so createBitmap
		// gets a negative start and throws; saveImage catches that and returns false.
		return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY
				- smallY + 1);
	}

	/**
	 * Order matters: choose the path, remove any file already there, capture, trim, write JPEG at
	 * quality 100, then tell the media scanner. Any exception on the way is printed and turns the
	 * result to false.
	 */
	private boolean saveImage() {
		boolean ret = true;
		path = getOutPutPath();
		// file is kept as a field so the save button can pass its path to ViewImage.
		file = new File(path);
		if (file.exists())
			file.delete();
		try {
			selectedImg = getFrameBitmap();
			mImageSavedUri = Uri.parse("file://" + file.getPath());
			selectedImg = TrimBitmap(selectedImg);
			FileOutputStream fos = new FileOutputStream(file);
			selectedImg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			// Asks the media scanner to index the new JPEG; refreshGallery then sends the scan
			// broadcast for the same file.
			MediaScannerConnection.scanFile(this,
					new String[] { file.getAbsolutePath() },
					new String[] { "image/jpg" }, null);
			refreshGallery(file);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI so gallery apps pick up the
	 * new image.
	 */
	private void refreshGallery(File file) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(file));
		this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Builds a timestamped name inside the app-named folder, for example <external root>/<app
	 * name>/IPLSnap_<current millis>.jpg, so each save gets its own file.
	 */
	public String getOutPutPath() {

		return Environment.getExternalStorageDirectory()
				+ "/"
				+ applicationName
				+ "/"
				+ "IPLSnap_"
				+ System.currentTimeMillis()
				+ ".jpg";
	}

	/**
	 * Offers three choices and matches the tapped one by its label text, so a changed label must
	 * change in both the array and the comparisons.
	 */
	private void selectPipPhoto() {
		final CharSequence[] options = { "Capture Photo", "Choose from Gallery",
				"Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
		builder.setTitle("Select Image From...!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals("Capture Photo")) {

					try {
						// Blocks the UI thread for 500 milliseconds before the camera intent is
						// sent.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its photo to mFileTemp; its result goes to
					// RESULT_FROM_CAMERA and then on to the crop screen.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mFileTemp));
					startActivityForResult(intent, RESULT_FROM_CAMERA);
				} else if (options[item].equals("Choose from Gallery")) {
					// Picks one image from shared storage; the returned URI arrives in data for
					// RESULT_FROM_GALLERY.
					Intent it_gallery = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					it_gallery.setType("image/*");
					startActivityForResult(it_gallery, RESULT_FROM_GALLERY);
					Log.d(Tag, "RESULT_FROM_GALLERY");

				} else {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Scales the source to cover the target and centres it, letting the canvas clip the overflow.
	 * Source 400x200 into 100x100: scales 0.25 and 0.5, max 0.5, drawn at 200x100 from left -50,
	 * so the middle 100 columns remain. Height comes before width in the parameters.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		RectF targetRect = new RectF(left, top, left + scaledWidth, top
				+ scaledHeight);
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
				source.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);
		return dest;
	}

	/**
	 * Lists an asset folder and prefixes each entry with the folder path, turning "a.png" in
	 * "stickers/x" into "stickers/x/a.png", which getAssets().open accepts directly.
	 */
	private String[] getNames(String folderPath) {

		String[] names = null;
		try {
			names = getAssets().list(folderPath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < names.length; i++) {
			names[i] = folderPath + "/" + names[i];
		}
		return names;
	}

	/**
	 * optsFull decodes without scaling and optsThumb scales exactly to the view; both use
	 * ARGB_4444 and the disk cache, and optsThumb is the configured default. The weak memory cache
	 * lets decoded images be collected under memory pressure.
	 */
	private void initImageLoader() {

		optsFull = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).showImageOnLoading(0)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();

		optsThumb = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(optsThumb).memoryCache(
				new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Adds the tapped sticker to the canvas and switches the panel to opacity mode.
	 * notifyDataSetChanged redraws the grid after pos changes.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1,
			int position, long id) {
		HsItem item = stickerItems.get(position);

		pos = position;

		adapter.notifyDataSetChanged();

		if (item.isAvailable) {
			try {
				// names holds only the asset entries for the current folder, listed first in
				// stickerItems. position therefore lines up with names only for those asset items; the
				// downloaded ones after them are decoded from their file.
				if (position < names.length) {
					InputStream in = getAssets().open(names[position]);
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} else {
					bmp = BitmapFactory.decodeFile(item.path.replace("file://", ""));
				}

				// The inflater is used below to add the sticker layout to flEditor.
				LayoutInflater inflater = LayoutInflater.from(this);

				llseekbar.setVisibility(View.VISIBLE);
				frme.setVisibility(View.GONE);
				facemarks.setVisibility(View.GONE);

				btnOpacity.setImageResource(R.drawable.opacity_press);
				btnCrown.setImageResource(R.drawable.stickers_unpress);

				// Inflating with flEditor as root attaches the layout and returns flEditor itself,
				// so its last child is the sticker view just added.
				FrameLayout frame = (FrameLayout) inflater.inflate(
						R.layout.raw_image_sticker, flEditor);
				sfv = (SingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
				// Tag and list index agree: the first sticker gets tag 0 and selectedPos 0, the
				// second tag 1 and selectedPos 1.
				sfv.setTag(viewsList.size());
				viewsList.add(sfv);
				selectedPos = viewsList.size() - 1;
				Log.e("sticker", selectedPos + "");

				// set sticker Bitmap here
				sfv.setDrawable(new BitmapDrawable(bmp));

				// set sticker opacity here
				sfv.setStickerAlpha(Utils.StickerOpacity);

				// Every push view is hidden and only the new sticker's shown, so exactly the
				// newest sticker is marked.
				for (int i = 0; i < viewsList.size(); i++)
					viewsList.get(i).hidePushView();
				if (sfv != null)
					sfv.hidePushView();
				sfv.showPushView();
				Log.e(Tag, "" + pos);

			} catch (Exception e) {
				bmp = BitmapFactory.decodeFile(item.path.replace("file://", ""));

			}

			// Set only for available items; every item built in this activity is marked available.
			setResult(RESULT_OK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled camera, gallery or crop leaves the
		// editor as it was.
		if (resultCode == RESULT_OK) {
			LayoutInflater inflater;
			FrameLayout frame;
			switch (requestCode) {
				// Adds another view for the sticker already in bmp, with the same tagging and
				// push-view steps as onItemClick.
				case RESULT_FROM_STICKER:

					inflater = LayoutInflater
							.from(this);
					frame = (FrameLayout) inflater.inflate(
							R.layout.raw_image_sticker, flEditor);

					sfv = (SingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
					sfv.setTag(viewsList.size());
					viewsList.add(sfv);
					selectedPos = viewsList.size() - 1;

					if (requestCode == RESULT_FROM_STICKER) {
						sfv.setDrawable(new BitmapDrawable(bmp));
						sfv.setStickerAlpha(Utils.StickerOpacity);
					} else {
						bmp = null;
					}

					// hide all pushViews
					for (int i = 0; i < viewsList.size(); i++)
						viewsList.get(i).hidePushView();
					if (sfv != null)
						sfv.hidePushView();

					// show current PushView
					sfv.showPushView();

					// Gives btnCrown the unpressed cap image as its background.
					btnCrown.setBackgroundResource(R.drawable.cap_unpress);
					break;

				case RESULT_FROM_CAMERA:
					// Clearing the shared URI means that unless the crop screen sets it,
					// BACK_FROM_ACTIVITY decodes from mFileTemp2.
					Utils.selectedImageUri2 = null;
					Intent newIntent1 = new Intent(
							getApplicationContext(),
							CropImageActivity2.class);
					newIntent1.putExtra("isFromMain2", true);
					startActivityForResult(newIntent1, BACK_FROM_ACTIVITY);
					Log.d(Tag, "BACK_FROM_ACTIVITY");
					break;

				case RESULT_FROM_GALLERY:
					// The picked URI is stored in Utils.selectedImageUri2, the field
					// BACK_FROM_ACTIVITY checks, before the crop screen starts.
					selectedImageUri2 = data.getData();
					Utils.selectedImageUri2 = selectedImageUri2;

					Intent intent2 = new Intent(
							getApplicationContext(),
							CropImageActivity2.class);
					intent2.putExtra("isFromMain2", true);
					startActivityForResult(intent2, BACK_FROM_ACTIVITY);
					Log.d(Tag, "BACK_FROM_ACTIVITY");
					break;

				case BACK_FROM_ACTIVITY:
					Log.d(Tag, "In BACK_FROM_ACTIVITY Yes*****");

					// A URI is decoded with its orientation corrected within h; otherwise
					// mFileTemp2 is decoded within h by w and rotated by its stored orientation.
					// Either result replaces croppedImage and the displayed background, while
					// placed stickers stay where they are.
					if (Utils.selectedImageUri2 != null) {
						Log.d(Tag, "Utils.selectedImageUri2 "
								+ Utils.selectedImageUri2);
						selectedImageUri2 = Utils.selectedImageUri2;
						Log.d(Tag, "selectedImageUri2 " + selectedImageUri2);
						try {

							croppedEditImage = BitmapCompression.getCorrectlyOrientedImage(
									getApplicationContext(), selectedImageUri2,
									h);

							BitWidth2 = croppedEditImage.getWidth();
							BitHeight2 = croppedEditImage.getHeight();
							croppedEditImage = Bitmap.createScaledBitmap(
									croppedEditImage, BitWidth2, BitHeight2,
									false);
							croppedEditImage = croppedEditImage.copy(
									Bitmap.Config.ARGB_8888, true);
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							croppedEditImage.compress(
									Bitmap.CompressFormat.JPEG, 100, out);

							croppedImage = croppedEditImage;
							Log.d(Tag, "croppedEditImage " + croppedEditImage);

							// The view is given null first and then the new bitmap.
							ivPhotoImages.setImageBitmap(null);
							ivPhotoImages.setImageBitmap(croppedImage);
						} catch (Exception e) {
						}
					} else {
						croppedEditImage = BitmapCompression.decodeFile(mFileTemp2, h, w);
						croppedEditImage = BitmapCompression.adjustImageOrientation(mFileTemp2,
								croppedEditImage);
						BitWidth2 = croppedEditImage.getWidth();
						BitHeight2 = croppedEditImage.getHeight();
						croppedEditImage = Bitmap.createScaledBitmap(
								croppedEditImage, BitWidth2, BitHeight2, false);
						croppedEditImage = croppedEditImage.copy(
								Bitmap.Config.ARGB_8888, true);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						croppedEditImage.compress(Bitmap.CompressFormat.JPEG,
								100, out);

						croppedImage = croppedEditImage;
						ivPhotoImages.setImageBitmap(croppedImage);
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Same navigation as the back arrow: MainActivity.createnew is shown only when
		// MainActivity.imgList is empty, and CLEAR_TOP returns to the existing MainActivity.
		Intent newIntent = new Intent(EditorActivity.this, MainActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (MainActivity.imgList.size() == 0) {
			MainActivity.createnew.setVisibility(View.VISIBLE);
		} else {
			MainActivity.createnew.setVisibility(View.GONE);
		}
		startActivity(newIntent);
		if (MainActivity.imgList.size() == 0) {
			MainActivity.createnew.setVisibility(View.VISIBLE);
		} else {
			MainActivity.createnew.setVisibility(View.GONE);
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Lets the screen sleep once the editor is hidden; the flag is added again only when a new
		// editor is created.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	/**
	 * Puts the editor in sticker mode with the first category selected, the state that onCreate
	 * opens in; it must run after FIND_VIEW_BY_ID has found every view it touches.
	 */
	private void OpenSticker() {

		btnOpacity.setImageResource(R.drawable.opacity_unpress);
		btnCrown.setImageResource(R.drawable.stickers_press);

		beard.setBackgroundResource(R.drawable.beard_press);
		cap.setBackgroundResource(R.drawable.cap_unpress);
		eyewear.setBackgroundResource(R.drawable.eyewear_unpress);
		hair.setBackgroundResource(R.drawable.hair_unpress);
		mustache.setBackgroundResource(R.drawable.mustache_unpress);
		scarf.setBackgroundResource(R.drawable.scarf_unpress);
		tie.setBackgroundResource(R.drawable.tie_unpress);
		turban.setBackgroundResource(R.drawable.turban_unpress);

		int x = beard.getLeft();
		int y = beard.getTop();

		hsv.scrollTo(x, y);
		// Same result code that btnCrown sets.
		setResult(RESULT_FROM_STICKER, new Intent());
		llseekbar.setVisibility(View.GONE);
		facemarks.setVisibility(View.VISIBLE);
		frme.setVisibility(View.VISIBLE);

		// Stickers==================
		stickerItems.clear();
		// The first asset folder supplies the initial category, matching the beard button shown as
		// pressed.
		names = getNames("stickers/" + folders[0]);
		for (String path : names) {
			stickerItems.add(new HsItem("assets://" + path, true));
		}

		File root = new File(getFilesDir() + "/Stickers/" + folderName);
		if (!root.exists()) {
			root.mkdirs();
		}
		File[] localList = root.listFiles();
		for (File path : localList) {
			stickerItems.add(new HsItem("file://" + path.getAbsolutePath(), true));
		}

		initImageLoader();
		imageLoader = ImageLoader.getInstance();

		gv = findViewById(R.id.horizontal_gridView);
		adapter = new ImageAdapter(this);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		// Hides the push view of any sticker already placed; right after onCreate viewsList is
		// empty, so the loop body does not run.
		for (int i = 0; i < viewsList.size(); i++) {
			viewsList.get(i).hidePushView();
			sfv.hidePushView();
		}
	}

	/**
	 * Lists stickerItems as square cells, four to a screen width. On a 1080-pixel-wide screen each
	 * cell is 1080 / 4 - 14 = 256 pixels square.
	 */
	private class ImageAdapter extends BaseAdapter {

		public Activity activity;
		private LayoutInflater inflater = null;
		int width;

		/**
		 * Reads the screen width once; the cell size stays fixed for this adapter's lifetime.
		 */
		public ImageAdapter(Activity activity) {
			this.activity = activity;
			inflater = activity.getLayoutInflater();
			DisplayMetrics displayMetrics = activity.getResources()
					.getDisplayMetrics();
			int screen_width = displayMetrics.widthPixels;
			width = (screen_width / 4) - 14;
		}

		@Override
		public int getCount() {
			return stickerItems.size();
		}

		@Override
		public Object getItem(int position) {
			return stickerItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when no recycled view is offered; its holder is stored
			// as the tag so reused cells skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sub_sticker_img_raw, null);
				// Square cells of the width computed in the constructor; CENTER_INSIDE keeps each
				// sticker whole inside its cell.
				convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
				holder.iv = convertView.findViewById(R.id.ivpip_tiny);
				holder.iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();

			HsItem item = stickerItems.get(position);
			// Available items load at full size through optsFull; any other item would load scaled
			// to the cell through optsThumb.
			if (item.isAvailable)
				imageLoader.displayImage(item.path, holder.iv, optsFull);
			else
				imageLoader.displayImage(item.path, holder.iv, optsThumb);
			return convertView;
		}

		public class ViewHolder {
			ImageView iv;
		}
	}

}
