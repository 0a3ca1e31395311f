package com.baidu;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A view that shows the text being composed (the preedit): it can scroll and switch to editing,
 * and is also the Runnable that repositions it.
 */
public interface InputView extends Runnable {
    boolean canScroll();

    boolean canSwitch();

    void draw(Canvas canvas);

    void redraw();

    void hide();

    void init();

    boolean isShowing();

    void onTouch(MotionEvent motionEvent);

    void refresh();

    void release();

    void reset();

    void setOffset(int offset);

    void setState(byte state);

    void setVisible(boolean visible);

    byte getType();
}
