package com.baidu;

import android.content.Context;
import android.os.Environment;

/**
 * Checks the shared storage before a feature that keeps files there.
 */
public class SdcardUtil {
    /** Refreshes AppContext.sdcardAvailable and creates the app's external files folder when mounted. */
    public static void checkDirs(Context context) {
        AppContext.sdcardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (AppContext.sdcardAvailable && context != null) {
            context.getExternalFilesDir(null);
        }
    }
}
