package com.baidu.util;

import android.content.res.Resources;

/** Conversions between density-independent pixels and pixels of the screen. */
public final class PixelUtil {

    private PixelUtil() {
    }

    public static float toPixelFromDIP(double dip) {
        return (float) (dip * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float toDIPFromPixel(double pixel) {
        return (float) (pixel / Resources.getSystem().getDisplayMetrics().density);
    }
}
