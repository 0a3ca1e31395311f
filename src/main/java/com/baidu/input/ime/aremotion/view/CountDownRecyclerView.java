package com.baidu.input.ime.aremotion.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The row of record-type choices; while it scrolls to a choice it takes no new touches. */
public class CountDownRecyclerView extends RecyclerView {
    private boolean scrolling;

    public CountDownRecyclerView(Context context) {
        super(context);
    }

    public CountDownRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return scrolling || super.onInterceptTouchEvent(e);
    }
}
