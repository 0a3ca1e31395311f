package com.baidu;

import android.widget.FrameLayout;

import com.baidu.input_heisha.ImeService;

/**
 * A panel laid over the candidate area at the place and size its CandParam gives.
 */
public class PopupPanel extends FrameLayout {

    /** Where the panel sits, in pixels of the input view. */
    public static class CandParam {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public PopupPanel(ImeService imeService, CandParam param) {
        super(imeService);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(param.width, param.height);
        lp.leftMargin = param.x;
        lp.topMargin = param.y;
        setLayoutParams(lp);
    }
}
