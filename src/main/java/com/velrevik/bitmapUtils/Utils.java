/*
 * Holds state that the screens share as public statics, so the values outlive any one activity but
 * not the process. It also gives the single location rule for temp files.
 */
package com.velrevik.bitmapUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class Utils {

	// The title font, a path under assets.
	public static String appFontTitle = "fonts/DejaVuSans-Bold.ttf";
	// The photo the editor opens with; null means the camera's temp.jpg.
	public static Uri selectedImageUri;
	// The photo that replaces the editor's; null means the crop screen works from the temp files.
	public static Uri selectedImageUri2;
	// The opacity slider's last progress and the alpha a new sticker starts at; both match the
	// slider's starting 70.
	public static int StickerOpaProgsVal = 70;
	public static float StickerOpacity = 0.7f;

	/**
	 * The editor's rule for its temp files: on external storage when it is mounted, else in the
	 * app's private files directory.
	 */
	public static File tempFile(Context context, String name) {
		// The external choice doesn't use the context, so a given name maps to the same file from
		// every screen while storage stays mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return new File(Environment.getExternalStorageDirectory(), name);
		return new File(context.getFilesDir(), name);
	}
}
