/*
 * Wraps another drawable and reports itself stateful so that state changes reach onStateChange.
 * While the state set holds state_pressed, a translucent black is laid over the wrapped image, and
 * it is removed otherwise.
 */
package com.baidu;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A card or button background that darkens while it is pressed.
 */
public class CardBackgroundDrawable extends DrawableWrapper {

    /**
     * Alpha 0x33 is about 20% opacity, so the press darkens the image without hiding it.
     */
    private static final int PRESSED_TINT = Color.argb(0x33, 0, 0, 0);

    public CardBackgroundDrawable(Drawable drawable) {
        super(drawable);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                pressed = true;
                break;
            }
        }
        if (pressed) {
            // SRC_ATOP draws the tint only over the drawable's non-transparent pixels, so
            // transparent corners stay clear.
            setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        invalidateSelf();
        return true;
    }
}
