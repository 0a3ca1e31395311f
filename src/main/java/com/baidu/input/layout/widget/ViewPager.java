package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The pager of the keyboard's card and corpus panels. */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
