package com.baidu;

import android.app.Activity;

/**
 * Checks on an activity before showing a dialog in it.
 */
public class ActivityUtils {
    /** A dialog can be shown while the activity is neither finishing nor destroyed. */
    public static boolean canShowDialog(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
