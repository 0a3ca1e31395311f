/*
 * Draws the skin contents through keyMapSkin, passing the renderer's ready flag and a callback.
 * The callback enables an index only when its item exists and is neither focused, hovered nor
 * expanding. After release, draw does nothing until the skin is set again. It reports itself as
 * not cacheable, so the renderer skips its anchor redraws.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.input.ime.params.enumtype.FacadeState;

public class DefaultCandidateRenderer extends AbstractFacadeDrawer {

    public DefaultCandidateRenderer(byte type, CandidateRenderer config) {
        super(type, config);
    }


    @Override
    public void release() {
        keyMapSkin = null;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (keyMapSkin != null) {
            keyMapSkin.drawContents(canvas, paint, config.isReady(), getState());
        }
    }

    @Override
    protected FacadeDrawable.FacadeCallback createState() {
        return new FacadeDrawable.FacadeCallback() {
            @Override
            public boolean isItemEnabled(int index) {
                CandidateItem item = config.getCandidate(index);
                return (item != null && !config.isSpecialIndex(index) && !item.isExpanding());
            }

            @Override
            public FacadeState getFacadeState(CandidateItem item) {
                return item.getFacadeState();
            }
        };
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
