package com.baidu.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Content URIs for the app's files, given to other apps through the app's file provider. */
public final class FileShareUtils {

    private FileShareUtils() {
    }

    public static Uri getUri(Context context, String path) {
        return path == null ? null : getUri(context, new File(path));
    }

    public static Uri getUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName(), file);
        } catch (RuntimeException e) {
            // a path the provider does not serve
            return Uri.fromFile(file);
        }
    }

    /** Lets the receiving app read and write the intent's URIs. */
    public static void addPermission(Intent intent) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
