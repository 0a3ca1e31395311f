package com.baidu;

import android.graphics.Rect;

/**
 * Where a sprite draws: bounds is the rect it was laid out in, drawRect the rect it currently
 * covers (equal to bounds unless the sprite grows or shrinks).
 */
public class DrawParams {
    public final Rect bounds;
    public final Rect drawRect;

    public DrawParams(Rect rect) {
        bounds = new Rect(rect);
        drawRect = new Rect(rect);
    }

    public void set(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        drawRect.set(left, top, right, bottom);
    }
}
