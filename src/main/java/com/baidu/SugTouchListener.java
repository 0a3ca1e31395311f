package com.baidu;

import android.view.MotionEvent;

/**
 * Adds touch, tick and activity queries to a HandWritingPanel.
 */
public interface SugTouchListener extends HandWritingPanel {

    void onTouch2(MotionEvent evt);
    boolean onTick(long timeEllapsed);
    boolean isActive();
}
