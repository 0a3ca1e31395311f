/*
 * Draws a grey track, a coloured line up to the reached point and five evenly spaced circles, all
 * from one clamped percentage. A circle takes the coloured paint once the reached point is at or
 * past it. setProgressByNode stores the value and asks for a redraw, and onDraw derives every
 * position from the current size and padding.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress line with a node every quarter; nodes up to the progress are filled.
 */
public class NodeProgressBar extends View {
    /**
     * Five nodes leave four gaps, so nodes sit at 0, 25, 50, 75 and 100 percent.
     */
    private static final int NODES = 5;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percentage;

    public NodeProgressBar(Context context) {
        this(context, null);
    }

    public NodeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFE0E0E0);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(0xFF4B94FF);
        progressPaint.setStrokeWidth(2 * density);
    }

    /** Shows the progress, 0 to 100 (values outside are clamped). */
    public void setProgressByNode(int percentage) {
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a quarter of the height, and the line ends are inset by it so the end
        // circles are not clipped.
        float radius = getHeight() / 4f;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float y = getHeight() / 2f;
        // E.g. left 10, right 210, percentage 60: reached = 10 + 200 * 0.6 = 130.
        float reached = left + (right - left) * percentage / 100f;
        canvas.drawLine(left, y, right, y, trackPaint);
        canvas.drawLine(left, y, reached, y, progressPaint);
        for (int i = 0; i < NODES; i++) {
            float x = left + (right - left) * i / (NODES - 1);
            // With reached at 130, the nodes at 10, 60 and 110 are filled and those at 160 and 210
            // are not.
            canvas.drawCircle(x, y, radius, x <= reached ? progressPaint : trackPaint);
        }
    }
}
