/*
 * Draws the effect for the current state byte into the host view's bounds, using the shared paint
 * and the last level. setState and setLevel only store a value and post an invalidate. An animated
 * effect asks for its next frame from inside onDraw, so frames keep coming only while draws keep
 * happening. release stops drawing until the next setState.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the voice wave of a panel into its view: state 0 idle, 1 listening (the wave follows the
 * level), 2 processing, 3 ended. While the effect moves it asks the view for the next frame.
 */
public class WaveDrawable {
    private final View host;
    private final Rect bounds;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final VoiceEffectFactory factory;
    private byte state;
    private float level;
    private boolean released;

    public WaveDrawable(Context context, byte type, View host, Rect bounds, float scale, int color) {
        this.host = host;
        this.bounds = bounds;
        this.factory = new VoiceEffectFactory(bounds, scale);
        paint.setColor(color);
        this.state = 0;
    }

    public void onDraw(Canvas canvas) {
        if (released) {
            return;
        }
        // A state the factory has no effect for draws nothing and schedules no further frame.
        VoiceEffect effect = factory.getEffect(state);
        if (effect == null) {
            return;
        }
        effect.draw(canvas, bounds, paint, level);
        // A 16 ms delayed invalidate requests the next frame about once per display refresh; a
        // still effect or a missing host ends the loop.
        if (effect.isAnimated() && host != null) {
            host.postInvalidateDelayed(16);
        }
    }

    public void setLevel(float level) {
        this.level = level;
        invalidate();
    }

    public void setState(byte state) {
        // On entering state 1, the factory is asked for that effect before the first draw; the
        // returned object is not kept here.
        if (state == 1 && this.state != 1) {
            factory.getEffect((byte) 1);
        }
        this.state = state;
        // Any state change undoes an earlier release, so drawing resumes.
        released = false;
        invalidate();
    }

    public void release() {
        released = true;
        level = 0;
    }

    private void invalidate() {
        if (host != null) {
            host.postInvalidate();
        }
    }
}
