package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a facade (skin look) into a canvas with the given parameters.
 */
public interface Drawer {
    void drawFacade(Canvas canvas, Paint paint, DrawParams params);
}
