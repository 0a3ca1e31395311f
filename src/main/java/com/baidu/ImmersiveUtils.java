/*
 * Decides whether an activity's window lays content out under the status bar. It returns true when
 * the window has the translucent status flag, or when its decor view asks for a full-screen
 * layout. A missing activity or window gives false.
 */
package com.baidu;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Tells whether an activity draws under the status bar.
 */
public final class ImmersiveUtils {
    private ImmersiveUtils() {
    }

    public static boolean isImmersive(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        }
        // This check is reached only when the translucent status flag is clear.
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }
}
