package com.baidu.input.ime.aremotion.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The horizontal list of count-down choices of the AR maker. */
public class CountDownRecyclerView extends RecyclerView {
    public CountDownRecyclerView(Context context) {
        super(context);
    }

    public CountDownRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
