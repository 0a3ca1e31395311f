package com.baidu.input.ime.aremotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout of the AR maker's top bar. */
public class TopRelativeLayout extends RelativeLayout {
    public TopRelativeLayout(Context context) {
        super(context);
    }

    public TopRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
