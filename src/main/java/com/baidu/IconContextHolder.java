package com.baidu;

import android.content.Context;

/**
 * Holds the application context for icon loading code that has no context of its own.
 */
public final class IconContextHolder {
    private static Context context;

    private IconContextHolder() {
    }

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
