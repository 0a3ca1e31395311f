package com.baidu;

import android.os.Build;

/**
 * Tells which vendor system the device runs.
 */
public final class RomChecker {

    private RomChecker() {
    }

    /** Whether the device is made by Xiaomi, whose system (MIUI) asks apps for extra permissions. */
    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
