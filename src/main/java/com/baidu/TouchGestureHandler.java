package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the trail of a finger gesture on a panel in the selected colour, inside the panel's top
 * area when one is given, and clears it when the gesture ends or is cancelled.
 */
public class TouchGestureHandler {
    private final View host;
    private final Rect area;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean active;

    public TouchGestureHandler(View host, int color, Rect area) {
        this.host = host;
        this.area = area != null ? new Rect(area) : null;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float density = host != null ? host.getResources().getDisplayMetrics().density : 1f;
        paint.setStrokeWidth(4 * density);
    }

    private void invalidate() {
        if (host != null) {
            host.invalidate();
        }
    }

    public void onDown(MotionEvent event) {
        path.reset();
        path.moveTo(event.getX(), event.getY());
        active = true;
        invalidate();
    }

    /** A second finger ends the trail: two-finger gestures draw nothing. */
    public void onPointerDown(MotionEvent event) {
        cancel(event);
    }

    public void onMove(MotionEvent event) {
        if (active) {
            path.lineTo(event.getX(), event.getY());
            invalidate();
        }
    }

    public void onMultiMove(MotionEvent event) {
    }

    public void onUp(MotionEvent event) {
        cancel(event);
    }

    public void cancel(MotionEvent event) {
        active = false;
        path.reset();
        invalidate();
    }

    public void onDraw(Canvas canvas) {
        if (!active) {
            return;
        }
        canvas.save();
        if (area != null) {
            canvas.clipRect(area);
        }
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
