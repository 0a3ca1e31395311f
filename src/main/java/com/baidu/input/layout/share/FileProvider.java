package com.baidu.input.layout.share;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The app's file provider, through which shared files (images, videos) are handed to other apps
 * as content URIs. Its paths are declared in res/xml/file_paths.xml.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
    /** The content URI of the file (inside dir) under the provider of the given authority. */
    public static Uri getUriForFiles(Context context, String authority, File dir, File file) {
        return getUriForFile(context, authority, file);
    }
}
