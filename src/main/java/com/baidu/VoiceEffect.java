package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One look of the voice wave: drawn into the bounds with the current volume level (0 to 100).
 */
abstract class VoiceEffect {
    protected final float scale;
    /** Frame counter, advanced on every draw, that animates the effect. */
    protected int frame;

    VoiceEffect(float scale) {
        this.scale = scale;
    }

    void draw(Canvas canvas, Rect bounds, Paint paint, float level) {
        frame++;
        onDraw(canvas, bounds, paint, Math.max(0f, Math.min(100f, level)));
    }

    protected abstract void onDraw(Canvas canvas, Rect bounds, Paint paint, float level);

    /** Whether the effect moves by itself and needs further frames. */
    boolean isAnimated() {
        return true;
    }
}
