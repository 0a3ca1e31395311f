package com.baidu.input.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The search suggestion list. It sits inside a scroll view, so it measures to its full height
 * and lets the outer view scroll.
 */
public class SearchExtListView extends ListView {

    public SearchExtListView(Context context) {
        super(context);
    }

    public SearchExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
