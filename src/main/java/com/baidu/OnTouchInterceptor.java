package com.baidu;

import android.view.MotionEvent;

import com.baidu.input.cocomodule.core.ImeInputObserver;

/**
 * Sees every touch of the keyboard windows first: the first touch down marks the first input of
 * the process.
 */
public final class OnTouchInterceptor {
    private OnTouchInterceptor() {
    }

    public static void track(MotionEvent event) {
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ImeInputObserver.onInput();
        }
    }
}
