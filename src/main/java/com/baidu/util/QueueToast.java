/*
 * Shows toast texts one at a time on the main thread. show adds the text to a static queue and,
 * when nothing is showing, calls showNext. showNext polls one text, posts its toast, then posts
 * itself again SHOW_TIME later to take the next text. The showing flag stays true from the first
 * poll until showNext finds the queue empty, so texts added meanwhile only wait in the queue.
 */
package com.baidu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayDeque;

/**
 * Toasts shown one after another: a new text waits until the one on screen has gone.
 */
public final class QueueToast {
    private static final long SHOW_TIME = 2000L;
    private static final ArrayDeque<CharSequence> queue = new ArrayDeque<>();
    private static Handler handler;
    private static boolean showing;

    private QueueToast() {
    }

    public static synchronized void show(CharSequence text, Context context) {
        if (text == null || context == null) {
            return;
        }
        queue.add(text);
        if (handler == null) {
            // The handler is made once on the main looper, so toasts are shown there whatever
            // thread calls show.
            handler = new Handler(Looper.getMainLooper());
        }
        if (!showing) {
            // The application context is preferred, because the posted runnables keep this context
            // until the whole queue is shown.
            showNext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    private static synchronized void showNext(final Context context) {
        final CharSequence next = queue.poll();
        if (next == null) {
            showing = false;
            return;
        }
        showing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, next, Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNext(context);
                    }
                }, SHOW_TIME);
            }
        });
    }
}
