/*
 * Each frame it rebuilds a stroked sine path across the area, with the frame counter shifting its
 * phase and an eased level setting its amplitude; setActive decides whether the wave follows the
 * volume or settles toward flat.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Listening: a moving wave whose height follows the volume.
 */
class VoiceEffectTypeOne extends VoiceEffect {
    private final Rect bounds;
    private final Path path = new Path();
    private boolean active;
    /** The shown height eases toward the volume level. */
    private float shownLevel;

    VoiceEffectTypeOne(Rect bounds, float scale) {
        super(scale);
        this.bounds = bounds;
    }

    void setActive(boolean active) {
        this.active = active;
        if (active) {
            shownLevel = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas, Rect rect, Paint paint, float level) {
        // A null rect falls back to the bounds given at construction.
        Rect area = rect != null ? rect : bounds;
        float target = active ? level : 0;
        // Closes 30% of the remaining gap per frame: from 0 toward 100 it shows 30, then 51, then
        // 65.7.
        shownLevel += (target - shownLevel) * 0.3f;
        // Even at level 0 the amplitude stays a tenth of half the height, so the line never goes
        // fully flat.
        float amplitude = area.height() / 2f * (0.1f + 0.9f * shownLevel / 100f);
        float phase = frame * 0.25f;
        path.reset();
        int width = Math.max(1, area.width());
        for (int x = 0; x <= width; x += 2) {
            float t = x / (float) width;
            // The wave is pinched at both ends.
            float envelope = (float) Math.sin(Math.PI * t);
            float y = area.centerY() + (float) Math.sin(t * 4 * Math.PI + phase) * amplitude * envelope;
            if (x == 0) {
                path.moveTo(area.left + x, y);
            } else {
                path.lineTo(area.left + x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, 2 * scale));
        canvas.drawPath(path, paint);
    }
}
