/*
 * Turns touch events into ink. setTraceStyle sets the paint's width and colour, and drawTrace
 * draws onto the caller's canvas: a dot on ACTION_DOWN, then a segment from the last point on each
 * move or up. It returns the area it changed so the caller can redraw just that part. lastX, lastY
 * and down carry state from one event to the next, so the events of a stroke must arrive in order.
 */
package com.baidu.input.ime.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Draws handwriting strokes as the finger moves: round-capped lines in the pen colour, as thick as
 * the chosen brush width, wider on full-screen writing.
 */
public class HandWritingTraceOpt {
    /** Brush widths, thin to thick. */
    public enum TRACEWIDTH {
        THIN(0.3f), MEDIUM(0.5f), THICK(0.6f);

        /**
         * Multiplier applied to a 10 dp base stroke width.
         */
        final float factor;

        TRACEWIDTH(float factor) {
            this.factor = factor;
        }
    }

    /** Writing over the keyboard (half) or over the whole screen (full). */
    public enum SCREENTYPE {
        HALF, FULL
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Bitmap brush;
    private float lastX;
    private float lastY;
    private boolean down;

    public HandWritingTraceOpt(Context context) {
        // Without a context the width is worked out as if the density were 1.
        density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Starts with medium width, opaque black, no brush bitmap and half-screen sizing.
        setTraceStyle(TRACEWIDTH.MEDIUM, 0xFF000000, null, SCREENTYPE.HALF);
    }

    public void setTraceStyle(TRACEWIDTH width, int color, Bitmap brushBitmap, SCREENTYPE screen) {
        // Example: at density 2, MEDIUM gives 10 × 2 × 0.5 = 10 px and FULL makes that 15 px; any
        // result below 1 px is raised to 1.
        float base = 10f * density * width.factor;
        if (screen == SCREENTYPE.FULL) {
            base *= 1.5f;
        }
        paint.setStrokeWidth(Math.max(1f, base));
        paint.setColor(color);
        brush = brushBitmap;
    }

    /** Draws the part of the stroke the event adds; returns the area drawn, or null. */
    public Rect drawTrace(Canvas canvas, MotionEvent event) {
        if (canvas == null || event == null) {
            return null;
        }
        float x = event.getX();
        float y = event.getY();
        // Half the stroke width rounded up, plus one pixel, so the round caps fall inside the
        // returned rect; a width of 10 gives 5 + 1 = 6.
        int half = (int) Math.ceil(paint.getStrokeWidth() / 2f) + 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = true;
                lastX = x;
                lastY = y;
                canvas.drawPoint(x, y, paint);
                // Example: a down at (100, 50) with half 6 returns the rect from (94, 44) to (106,
                // 56).
                return new Rect((int) x - half, (int) y - half, (int) x + half, (int) y + half);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up without a preceding down, for example after an up, draws nothing
                // and returns null.
                if (!down) {
                    return null;
                }
                canvas.drawLine(lastX, lastY, x, y, paint);
                // The segment's bounding box, grown by half on every side.
                Rect dirty = new Rect((int) Math.min(lastX, x) - half, (int) Math.min(lastY, y) - half,
                        (int) Math.max(lastX, x) + half, (int) Math.max(lastY, y) + half);
                lastX = x;
                lastY = y;
                // The up event still draws its final segment before the stroke is ended.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    down = false;
                }
                return dirty;
            default:
                return null;
        }
    }

    /**
     * Clears the brush and ends any stroke in progress, so later moves draw nothing until a new
     * down.
     */
    public void destroy() {
        brush = null;
        down = false;
    }
}
