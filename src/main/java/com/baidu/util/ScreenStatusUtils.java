/*
 * Reads the screen state through the application context that InputCoreManager holds; with no
 * context, both checks report false. isLockOrScreenOff asks the keyguard first and only then the
 * power service.
 */
package com.baidu.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.baidu.InputCoreManager;

/** Tells whether the screen is locked or off. */
public final class ScreenStatusUtils {

    private ScreenStatusUtils() {
    }

    public static boolean isLockScreen() {
        Context context = InputCoreManager.getAppContext();
        if (context == null) {
            return false;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    public static boolean isLockOrScreenOff() {
        if (isLockScreen()) {
            return true;
        }
        Context context = InputCoreManager.getAppContext();
        if (context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is false while the screen is off, so this reports true for a screen that
        // is off but not locked.
        return pm != null && !pm.isInteractive();
    }
}
