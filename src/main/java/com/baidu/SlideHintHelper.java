/*
 * Draws a pill-shaped button and turns a tap on it into a call to the hint's callback. drawButton
 * reads the pressed flag that handleTouch sets, so the button shows filled while a finger that
 * went down on it stays down. handleTouch invalidates the view after each event so the next draw
 * shows the new state, and release clears the press without calling back.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * The "got it" button of a full-screen hint: draws it, presses it, and tells the hint when it is
 * tapped.
 */
public class SlideHintHelper {

    public interface HintCallback {
        void onHintDismissed();
    }

    private final HintCallback callback;
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean pressed;

    public SlideHintHelper(Context context, HintCallback callback) {
        this.callback = callback;
    }

    /** A rounded white frame (filled while pressed) with the text centred in rect. */
    public void drawButton(Canvas canvas, String text, Rect rect, int textSize, Paint textPaint) {
        if (rect == null || rect.isEmpty()) {
            return;
        }
        buttonPaint.setColor(0xffffffff);
        buttonPaint.setStyle(pressed ? Paint.Style.FILL : Paint.Style.STROKE);
        buttonPaint.setStrokeWidth(2);
        // Half the height as corner radius makes the short ends fully round: a rect 40 high gets
        // radius 20.
        float radius = rect.height() / 2f;
        canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, radius, radius, buttonPaint);
        if (text != null) {
            // The text paint belongs to the caller, so its alignment and colour are saved here and
            // restored after drawing.
            Paint.Align align = textPaint.getTextAlign();
            int color = textPaint.getColor();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(pressed ? 0xff4392db : 0xffffffff);
            // The baseline sits a third of the text size below the centre so the glyphs look
            // vertically centred: 30px text gives a baseline 10px below centreY.
            canvas.drawText(text, rect.centerX(), rect.centerY() + textSize / 3f, textPaint);
            textPaint.setTextAlign(align);
            textPaint.setColor(color);
        }
    }

    /** A tap that starts and ends on the button dismisses the hint. */
    public void handleTouch(MotionEvent event, View view, Rect rect) {
        boolean inside = rect != null && rect.contains((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press only starts when the down lands inside; a down outside leaves pressed
                // false, so a later up inside does nothing.
                pressed = inside;
                break;
            case MotionEvent.ACTION_UP:
                // Moves never change pressed, so a finger that leaves the button and comes back
                // before lifting still counts as a tap.
                boolean tapped = pressed && inside;
                pressed = false;
                if (tapped && callback != null) {
                    callback.onHintDismissed();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            default:
                break;
        }
        view.invalidate();
    }

    public void release() {
        pressed = false;
    }
}
