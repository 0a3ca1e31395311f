package com.baidu.util;

import android.util.Log;

/** Collects the skin drawing errors (code and cause) to the log. */
public final class ErrorAnalyzer {
    private static final String TAG = "SkinRender";

    private ErrorAnalyzer() {
    }

    public static void addSkinRenderError(int code, String cause) {
        Log.w(TAG, code + ": " + cause);
    }
}
