package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A pager in a frame that lets it be pulled past its first and last page; getOverscrollView gives
 * the pager itself.
 */
public class OverscrollViewPager extends FrameLayout {
    private final ViewPager pager;

    public OverscrollViewPager(Context context) {
        this(context, null);
    }

    public OverscrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setOverScrollMode(OVER_SCROLL_ALWAYS);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getOverscrollView() {
        return pager;
    }
}
