/*
 * Stores, in a private preferences file of its own, the time of the latest showing and a running
 * count of showings.
 */
package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the activation guide was last shown.
 */
public final class GuideTracker {
    private static final String PREFS = "guide_tracker";

    private GuideTracker() {
    }

    public static void markShown() {
        Context context = InputCoreManager.getApplication();
        // Without an application there is no preferences file to write, so the call does nothing.
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The count is read and written back in one edit; for example 2 becomes 3, and the first
        // call writes 1.
        prefs.edit().putLong("activation_guide_shown", System.currentTimeMillis())
                .putInt("activation_guide_count", prefs.getInt("activation_guide_count", 0) + 1)
                .apply();
    }
}
