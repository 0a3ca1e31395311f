package com.baidu;

import android.provider.Settings;

/**
 * Whether the system navigates by gestures (navigation mode 2) instead of the three-button bar.
 */
public final class GestureNavUtil {
    private GestureNavUtil() {
    }

    public static boolean isGestureNav() {
        if (InputCoreManager.getContext() == null) {
            return false;
        }
        try {
            return Settings.Secure.getInt(InputCoreManager.getContext().getContentResolver(), "navigation_mode", 0) == 2;
        } catch (Exception e) {
            return false;
        }
    }
}
