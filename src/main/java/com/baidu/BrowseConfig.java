package com.baidu;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Where search pages are opened from.
 */
public final class BrowseConfig {
    private static final String UC_PACKAGE = "com.UCMobile";

    private BrowseConfig() {
    }

    /**
     * True when the UC browser is installed, so search pages can be handed to it.
     */
    public static boolean isFromUc() {
        Context context = InputCoreManager.getApplication();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(UC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
