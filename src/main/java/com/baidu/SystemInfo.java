package com.baidu;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * Facts about the running system.
 */
public final class SystemInfo {
    private SystemInfo() {
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Lite mode is a low-memory device, where heavy defaults stay off.
     */
    public static boolean isLiteMode() {
        Context context = InputCoreManager.getApplication();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
