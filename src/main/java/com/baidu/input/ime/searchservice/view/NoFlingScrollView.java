package com.baidu.input.ime.searchservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A scroll view that stops where the finger leaves it instead of flinging on. */
public class NoFlingScrollView extends ScrollView {

    public NoFlingScrollView(Context context) {
        super(context);
    }

    public NoFlingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void fling(int velocityY) {
    }
}
