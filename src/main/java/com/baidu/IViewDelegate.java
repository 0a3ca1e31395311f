package com.baidu;

import android.view.MotionEvent;
import android.view.View;

/**
 * A view drawn through a host DelegatingView. Besides the DelegatedView calls it takes the touch
 * events that accessibility (explore by touch) turns into hover events for it.
 */
public interface IViewDelegate extends DelegatedView {
    boolean onTouch(View view, AccessibilityHelper helper, MotionEvent event);
}
