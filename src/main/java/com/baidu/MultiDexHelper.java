package com.baidu;

import android.content.Context;

/**
 * Loading of secondary dex files. The app is built as a single dex for API 21 and later, where the
 * runtime loads all dex files of the APK itself, so there is nothing left to install.
 */
public final class MultiDexHelper {
    private static boolean installed;

    private MultiDexHelper() {
    }

    public static void install(Context base) {
        installed = true;
    }

    public static boolean isInstalled() {
        return installed;
    }
}
