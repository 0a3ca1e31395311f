package com.baidu;

import android.view.View;

/**
 * A popup window that shows a candidate or composing panel over the keyboard. The keymap popup
 * and the overlay window stand behind it.
 */
public interface PanelPopup {
    boolean isShowing();

    void dismiss();

    void setTouchable(boolean touchable);

    boolean isTouchable();

    void update();

    void update(int x, int y);

    void update(int x, int y, int width, int height);

    void showAtLocation(View parent, int gravity, int x, int y);

    void addLayoutListener();

    void attachCallback(HardKeyboardView view);
}
