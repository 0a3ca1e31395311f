package com.baidu;

import android.util.Log;

/**
 * Debug log of the app on the system log, tag "ime" unless given; silent after {@link #shutdown()}.
 */
public final class AppLog {

    private static final String TAG = "ime";
    private static volatile boolean enabled = true;

    private AppLog() {
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (enabled) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void error(String tag, Throwable t) {
        if (enabled) {
            Log.e(tag, String.valueOf(t), t);
        }
    }

    public static void i(Throwable t) {
        if (enabled) {
            Log.i(TAG, String.valueOf(t), t);
        }
    }

    public static void logException(Throwable t) {
        error(TAG, t);
    }

    public static void printStackTrace(Throwable t) {
        error(TAG, t);
    }

    public static void shutdown() {
        enabled = false;
    }
}
