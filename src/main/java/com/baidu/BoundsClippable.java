package com.baidu;

import android.graphics.RectF;

/**
 * This interface allow clipping bounds from this view.
 */
public interface BoundsClippable {

    /**
     * Applies new clipping bounds.
     * @param rect - new clipping bounds
     */
    void clipBounds(RectF rect);
}
