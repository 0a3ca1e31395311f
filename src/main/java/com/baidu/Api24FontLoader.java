package com.baidu;

import android.os.Build;

/** Font loading on Android 7: provider fonts are read through their file descriptors. */
class Api24FontLoader extends UriTypefaceProvider {
    /** Descriptor reading needs the provider file access of Android 7 and later. */
    static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 24;
    }
}
