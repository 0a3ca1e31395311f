package com.baidu;

import android.os.Build;

/**
 * Whether the float bar uses the alternate (green) selected colour: it does on ROMs whose system
 * accent is green.
 */
public final class ColorConfig {
    private ColorConfig() {
    }

    public static boolean useAlternateColor() {
        String brand = Build.MANUFACTURER;
        return brand != null && (brand.equalsIgnoreCase("OPPO") || brand.equalsIgnoreCase("OnePlus"));
    }
}
