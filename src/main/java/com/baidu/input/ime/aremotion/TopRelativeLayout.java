package com.baidu.input.ime.aremotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** A button area of the AR maker's top bar; while clicks are off it takes no touches. */
public class TopRelativeLayout extends RelativeLayout {
    private boolean doClick = true;
    public TopRelativeLayout(Context context) {
        super(context);
    }

    public TopRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoClick(boolean doClick) {
        this.doClick = doClick;
        setAlpha(doClick ? 1f : 0.4f);
    }

    public boolean isDoClick() {
        return doClick;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return doClick && super.dispatchTouchEvent(ev);
    }
}
