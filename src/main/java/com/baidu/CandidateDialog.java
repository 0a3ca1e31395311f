/*
 * Opens a square popup centred over the anchor's window. Its view draws the logo through
 * BearheadManager across its whole area, and lifting a finger on it closes the popup. The message
 * only becomes the view's content description.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A larger view of the festival logo of the candidate bar, opened by tapping the logo; a touch
 * closes it. The message, when given, is shown by the logo's own drawing instead.
 */
public class CandidateDialog {
    private final View anchor;
    private final CharSequence message;
    private PopupWindow window;

    public CandidateDialog(View anchor, CharSequence message) {
        this.anchor = anchor;
        this.message = message;
    }

    public void show() {
        // A popup needs a window token, so an anchor that is not attached to a window makes show
        // do nothing.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        Context context = anchor.getContext();
        // 160 dp in pixels; at density 2 this is 320 px a side.
        final int size = (int) (160 * context.getResources().getDisplayMetrics().density);
        View content = new View(context) {
            private final Rect rect = new Rect();

            @Override
            protected void onDraw(Canvas canvas) {
                // The rect is reset on every draw so the logo fills the view at its current size.
                rect.set(0, 0, getWidth(), getHeight());
                BearheadManager.getInstance().drawLogo(rect, canvas, false);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                // Every event is consumed, including the down, so the later ACTION_UP reaches this
                // view.
                return true;
            }
        };
        content.setContentDescription(message);
        window = new PopupWindow(content, size, size);
        // Lets the popup reach past the screen edges instead of being moved inside them.
        window.setClippingEnabled(false);
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
            // Clearing the reference makes a second dismiss a no-op.
            window = null;
        }
    }
}
