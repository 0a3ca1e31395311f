/*
 * Runnable panel contract for showing, hiding, touch and state calls. Every implementation shares
 * one EditorHelper through the interface constant.
 */
package com.baidu;

import android.view.MotionEvent;

public interface SwitchablePanel extends Runnable {
    /**
     * Built when the interface's fields are first used, so AppContext.imeService must already
     * exist by then.
     */
    public static final EditorHelper helper = new EditorHelper();

    boolean canScroll();

    boolean canSwitch();

    byte getType();

    void hide();

    void init();

    boolean isShowing();

    void onTouch(MotionEvent motionEvent);

    void release();

    void reset();

    void setOffset(int offset);

    void setState(byte state);

    void setVisible(boolean visible);

    void refresh();

    void show();
}
