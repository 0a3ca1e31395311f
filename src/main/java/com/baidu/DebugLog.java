/*
 * Writes info-level lines to the system log; String.valueOf makes a null message show as "null".
 */
package com.baidu;

import android.util.Log;

/** Information-level debug output to the system log. */
public final class DebugLog {

    private static final String TAG = "ImeDebug";

    private DebugLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(Throwable t) {
        Log.i(TAG, String.valueOf(t), t);
    }
}
