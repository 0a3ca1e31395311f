package com.baidu;

import android.util.Log;

/** Checks of the browser code's assumptions: a broken one is logged with its stack, not thrown. */
public final class Asserts {
    private static final String TAG = "Asserts";

    private Asserts() {
    }

    public static void assertFalse(boolean condition) {
        if (condition) {
            Log.e(TAG, "expected false", new Throwable());
        }
    }

    public static void assertNull(Object object) {
        if (object != null) {
            Log.e(TAG, "expected null but was " + object, new Throwable());
        }
    }

    public static void assertSame(Object expected, Object actual) {
        if (expected != actual) {
            Log.e(TAG, "expected same: " + expected + " but was " + actual, new Throwable());
        }
    }
}
