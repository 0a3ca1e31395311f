/*
 * Hooks for touch handling, touch interception and overlay drawing on a BdWebView, plus fling
 * status and delivery of a VelocityTracker.
 */
package com.baidu;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface TouchDrawListener {
    boolean onTouchEvent(MotionEvent e, BdWebView w);

    boolean onTouchIntercept(MotionEvent e, BdWebView w);

    void onDrawOverlay(Canvas canvas, BdWebView w);

    boolean isFlinging();

    void onVelocityTracked(VelocityTracker tracker);
}
