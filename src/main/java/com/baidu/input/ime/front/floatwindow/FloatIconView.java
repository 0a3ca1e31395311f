package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.widget.ImageView;

import com.baidu.input_heisha.R;

/**
 * The small floating icon of the front window (the app logo) that opens its content.
 */
public class FloatIconView extends ImageView {
    public FloatIconView(Context context) {
        super(context);
        setImageResource(R.drawable.logo);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
