package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.params.enumtype.FacadeState;

/**
 * How a key draws itself for animations: its background layer, its foreground (facade), one of
 * its items, and where each item sits. Subclasses supply the four drawing and measuring steps.
 */
public abstract class LayoutContext {

    /** Draws the foreground of the key in the bounds. */
    protected abstract void drawFacade(Canvas canvas, Paint paint, Rect facadeBounds, FacadeState state);

    /** Draws the item of the given index in the bounds. */
    protected abstract void drawFacadeAt(Canvas canvas, Paint paint, Rect contentBounds, FacadeState state, int index);

    /** Draws the background layer of the key in the bounds. */
    protected abstract void drawBaseLayer(Canvas canvas, Paint paint, Rect bounds, FacadeState state);

    /**
     * Puts into {@code facadeBounds} where the item of the index sits within {@code contentBounds};
     * returns its style, or null when the key has no such item.
     */
    protected abstract ColorEntry computeFacade(Rect facadeBounds, Rect contentBounds, FacadeState state, int index);

    /** The whole key: background, then foreground. */
    public void draw(Canvas canvas, Paint paint, Rect bounds, FacadeState state) {
        drawBaseLayer(canvas, paint, bounds, state);
        drawFacade(canvas, paint, bounds, state);
    }

    public void drawBackground(Canvas canvas, Paint paint, Rect bounds, FacadeState state) {
        drawBaseLayer(canvas, paint, bounds, state);
    }

    public void drawForeground(Canvas canvas, Paint paint, Rect bounds, FacadeState state) {
        drawFacade(canvas, paint, bounds, state);
    }

    public void drawItem(Canvas canvas, Paint paint, Rect bounds, FacadeState state, int index) {
        drawFacadeAt(canvas, paint, bounds, state, index);
    }

    /** The rect of the item of the index within the bounds, written into {@code out}; null when there is none. */
    public Rect getItemRect(Rect out, Rect bounds, FacadeState state, int index) {
        return computeFacade(out, bounds, state, index) == null ? null : out;
    }
}
