/*
 * Draws three filled dots centred in the bounds, one at full alpha and two dimmed; the level is
 * ignored.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Processing: three dots that light up in turn.
 */
class VoiceEffectTypeTwo extends VoiceEffect {

    VoiceEffectTypeTwo(float scale) {
        super(scale);
    }

    @Override
    protected void onDraw(Canvas canvas, Rect bounds, Paint paint, float level) {
        float radius = Math.max(2f, 4 * scale);
        float gap = radius * 4;
        // Each dot stays lit for eight frames: frames 0 to 7 light the left dot, and frames 8 to
        // 15 the middle one.
        int lit = (frame / 8) % 3;
        int alpha = paint.getAlpha();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 3; i++) {
            paint.setAlpha(i == lit ? 255 : 90);
            canvas.drawCircle(bounds.centerX() + (i - 1) * gap, bounds.centerY(), radius, paint);
        }
        // Restores the paint's original alpha, so later draws with it are not dimmed.
        paint.setAlpha(alpha);
    }
}
