package com.baidu;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

/**
 * Direct-boot checks: before the user first unlocks the device after boot, the app's credential
 * storage (settings, dictionaries) cannot be read, so the keyboard runs in a limited mode.
 */
public class ConfigCheck {
    private boolean altMode;

    /** True while the device is still locked after boot (direct boot). */
    public static boolean isConfigured(Context context) {
        return isLocked(context);
    }

    /** Whether the full keyboard may be set up (the user has unlocked the device). */
    public static boolean isReady() {
        return !isLocked(InputCoreManager.getContext());
    }

    private static boolean isLocked(Context context) {
        if (context == null || Build.VERSION.SDK_INT < 24) {
            return false;
        }
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && !um.isUserUnlocked();
    }

    /** The keyboard is direct-boot aware: it may be started before the first unlock. */
    public boolean isDirectBootMode() {
        return true;
    }

    /**
     * Whether the limited direct-boot handler applies, that is, the device is still locked after
     * boot; on an unlocked device the regular keyboard is set up.
     */
    public boolean isImeReady(Context context) {
        return isLocked(context);
    }

    /** In the limited (alternate) mode the service's handlers are not run. */
    public boolean isImeDisabled() {
        return altMode;
    }

    public void setAltMode() {
        altMode = true;
    }

    public void clearAltMode() {
        altMode = false;
    }
}
