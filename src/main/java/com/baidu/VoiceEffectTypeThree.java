/*
 * Draws a dashed horizontal line through the centre of the bounds, ignoring the level, and reports
 * itself static so no further frames are needed.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Error or end: a short dashed line in the middle.
 */
class VoiceEffectTypeThree extends VoiceEffect {

    VoiceEffectTypeThree(float scale) {
        super(scale);
    }

    @Override
    protected void onDraw(Canvas canvas, Rect bounds, Paint paint, float level) {
        float dash = Math.max(2f, 6 * scale);
        paint.setStrokeWidth(Math.max(1f, scale));
        // Each step covers one dash and an equal gap; the last dash is clipped at the right edge.
        for (float x = bounds.left; x < bounds.right; x += dash * 2) {
            canvas.drawLine(x, bounds.centerY(), Math.min(x + dash, bounds.right), bounds.centerY(), paint);
        }
    }

    @Override
    boolean isAnimated() {
        return false;
    }
}
