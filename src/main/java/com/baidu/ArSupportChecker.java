package com.baidu;

import android.os.Build;

/**
 * Tells whether this device can run the AR emoji camera: Android 5.0 or later on an ARM CPU,
 * which the AR engine's native code needs.
 */
public final class ArSupportChecker {
    private static Boolean supported;

    private ArSupportChecker() {
    }

    public static synchronized boolean isSupported() {
        if (supported == null) {
            boolean arm = false;
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null) {
                for (String abi : abis) {
                    if ("arm64-v8a".equals(abi) || "armeabi-v7a".equals(abi)) {
                        arm = true;
                        break;
                    }
                }
            }
            supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && arm;
        }
        return supported;
    }
}
