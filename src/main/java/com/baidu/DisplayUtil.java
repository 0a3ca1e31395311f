/*
 * Reads the current pixel size of the display from the context's resources.
 */
package com.baidu;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    /**
     * Widths and heights follow the context's current configuration.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
