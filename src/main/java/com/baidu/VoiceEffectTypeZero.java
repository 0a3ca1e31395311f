/*
 * Draws one straight line across the centre of the bounds, at least one pixel wide, ignoring the
 * level; it never asks for further frames.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Idle: a flat line across the middle.
 */
class VoiceEffectTypeZero extends VoiceEffect {

    VoiceEffectTypeZero(float scale) {
        super(scale);
    }

    @Override
    protected void onDraw(Canvas canvas, Rect bounds, Paint paint, float level) {
        paint.setStrokeWidth(Math.max(1f, scale));
        canvas.drawLine(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(), paint);
    }

    @Override
    boolean isAnimated() {
        return false;
    }
}
