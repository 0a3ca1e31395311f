package com.baidu;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/** Runs tasks of the web views on the main thread, and builds the scripts they load. */
public final class DelayedTaskRunner {
    private static Handler mainHandler;

    private DelayedTaskRunner() {
    }

    private static synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void post(Runnable task) {
        handler().post(task);
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    /** Page pictures for gesture navigation need hardware-accelerated drawing (API 11 and up). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * A "javascript:" url calling the function with the argument as a string quoted by the given
     * quote: javascript:cb('arg'). Backslashes and the quote inside the argument are escaped.
     */
    public static String buildJsCall(String function, String argument, String quote) {
        String escaped = argument.replace("\\", "\\\\").replace(quote, "\\" + quote);
        return "javascript:" + function + "(" + quote + escaped + quote + ")";
    }
}
