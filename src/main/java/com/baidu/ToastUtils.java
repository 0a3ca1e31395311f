/*
 * Shows a toast from any thread: on the main thread it appears at once, elsewhere it is posted to
 * the main looper; a null context or text shows nothing.
 */
package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows a toast on the main thread. */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(final Context context, final CharSequence text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        // Toast.makeText needs a looper thread, so off the main thread the toast is posted and
        // shows after this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }

    public static void show(Context context, int resId, int duration) {
        if (context != null) {
            show(context, context.getString(resId), duration);
        }
    }
}
