package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One-line banner of the front window (for example the text just copied).
 */
public class FloatBannerView extends TextView {
    public FloatBannerView(Context context) {
        super(context);
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0xCC333333);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }
}
