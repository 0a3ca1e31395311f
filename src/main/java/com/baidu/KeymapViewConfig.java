package com.baidu;

import android.graphics.Rect;

/**
 * Size of the keymap view to show (width and height) and the part of it that stays touchable.
 */
public class KeymapViewConfig {
    public final int width;
    public final int height;
    public final Rect touchBounds;

    public KeymapViewConfig(int width, int height, Rect touchBounds) {
        this.width = width;
        this.height = height;
        this.touchBounds = touchBounds != null ? new Rect(touchBounds) : new Rect(0, 0, width, height);
    }
}
