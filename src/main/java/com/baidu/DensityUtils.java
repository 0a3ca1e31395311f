package com.baidu;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp and pixel conversions with the display density. Positions are stored in dp ("stored")
 * and used in pixels.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int toPx(float dp) {
        return (int) (dp * density() + 0.5f);
    }

    public static int dpToPx(float dp) {
        return toPx(dp);
    }

    public static int dipToPx(float dp) {
        return toPx(dp);
    }

    public static int toDp(float px) {
        return (int) (px / density() + 0.5f);
    }

    /** A stored (dp) position in pixels. */
    public static int fromStored(int dp) {
        return toPx(dp);
    }

    public static float fromStored(float dp) {
        return dp * density();
    }

    /** A pixel position to store, in dp. */
    public static int toStored(float px) {
        return toDp(px);
    }

    /** The asset folder of the icons made for a density, such as "icons/xhdpi/". */
    public static String iconDirFor(float density) {
        String bucket;
        if (density <= 1.0f) {
            bucket = "mdpi";
        } else if (density <= 1.5f) {
            bucket = "hdpi";
        } else if (density <= 2.0f) {
            bucket = "xhdpi";
        } else {
            bucket = "xxhdpi";
        }
        return "icons/" + bucket + "/";
    }
}
