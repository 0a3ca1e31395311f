package com.baidu;

import android.content.Context;

/**
 * Context used by the statistics code; set by the service when it is created.
 */
public final class StatContext {
    private static Context context;

    private StatContext() {
    }

    public static void setContext(Context c) {
        context = c != null && c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context getContext() {
        return context;
    }
}
