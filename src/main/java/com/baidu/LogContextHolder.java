package com.baidu;

import android.content.Context;

/**
 * Holds the application context for logging code that has no context of its own.
 */
public final class LogContextHolder {
    private static Context context;

    private LogContextHolder() {
    }

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
