package com.baidu;

import android.content.Context;

/**
 * Process-wide handwriting switch: holds the application context the handwriting parts use and
 * whether handwriting recognition is enabled (mirrors core flag 2439).
 */
public final class HandwritingService {

    public static Context sContext;
    private static volatile boolean enabled;

    private HandwritingService() {
    }

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void enable() {
        setEnabled(true);
    }

    public static void disable() {
        setEnabled(false);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
