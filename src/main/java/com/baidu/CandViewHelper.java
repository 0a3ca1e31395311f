package com.baidu;

import android.content.Context;
import android.view.View;

/**
 * Empty stand-in view that a candidate state sets as input or candidates view when the real
 * keyboard lives elsewhere (float mode); it only supplies a window token and a place to anchor.
 */
public class CandViewHelper extends View {
    public CandViewHelper(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }
}
