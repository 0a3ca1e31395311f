package com.baidu.input.ime.front;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A translucent dark layer laid over the keyboard to dim what lies beneath a panel or hint. */
public class ShadowView extends View {

    private static final int SHADOW_COLOR = 0x80000000;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(SHADOW_COLOR);
    }
}
