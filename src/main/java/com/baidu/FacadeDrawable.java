/*
 * Contract for drawable facades: init with a skin, draw on a canvas, then release; the nested
 * callback reports per-item facade state and which positions are enabled.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.input.ime.params.enumtype.FacadeState;

public interface FacadeDrawable {
    boolean isCacheable();
    void draw(Canvas canvas, Paint paint);
    void init(KeyMapSkin keyMapSkin);
    void release();

    interface FacadeCallback {
        FacadeState getFacadeState(CandidateItem item);
        boolean isItemEnabled(int position);
    }
}
