/*
 * Static wrappers that pass a tag and message straight to android.util.Log at debug, info, warning
 * and error level.
 */
package com.baidu.facemoji.common;

import android.util.Log;

/** Log output of the Latin keyboard. */
public final class Logger {
    /**
     * Only static methods; no instances.
     */
    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
