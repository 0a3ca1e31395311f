/*
 * Vibrates through the vibrator service reached from the view's context, and only when the device
 * has a vibrator; vibrateLongPress widens its int duration and goes the same way.
 */
package com.baidu.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

/** Vibrates the device for a key press or a long press. */
public final class MiVibrateUtil {

    private MiVibrateUtil() {
    }

    public static void vibrate(View view, long millis) {
        // A null view or a duration of zero or less does nothing.
        if (view == null || millis <= 0) {
            return;
        }
        Vibrator vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }

    public static void vibrateLongPress(View view, int millis) {
        vibrate(view, millis);
    }
}
