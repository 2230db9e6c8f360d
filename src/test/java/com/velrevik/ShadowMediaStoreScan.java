/*
 * Lets tests run the code that handles a camera's output: every MediaStore.scanFile call gets the
 * scanned file's own URI back, and the resolver is never used.
 */
package com.velrevik;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's media provider, which Robolectric lacks: Intent asks it to scan a
 * camera's file:// output. A phone answers with a content:// URI for that file; this answers
 * with the file's own URI.
 */
@Implements(MediaStore.class)
public class ShadowMediaStoreScan {
  @Implementation
  protected static Uri scanFile(ContentResolver resolver, File file) {
    return Uri.fromFile(file);
  }
}
