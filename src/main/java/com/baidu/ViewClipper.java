package com.baidu;

import android.graphics.RectF;

/**
 * This interface allow clipping this view.
 */
public interface ViewClipper {

    /**
     * Clips this view to the given bounds.
     * @param bounds - new clipping bounds
     */
    void clipView(RectF bounds, float opacity);
}
