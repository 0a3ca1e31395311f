/*
 * Builds a Uri for a file from an authority and directory.
 */
package com.baidu;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public interface FileUriProvider {
    Uri getUriForFiles(Context context, String authority, File dir, File file);
}
