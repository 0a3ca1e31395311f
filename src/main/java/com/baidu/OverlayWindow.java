package com.baidu;

import android.view.View;

/**
 * A popup in a window of its own over the keyboard: the anchored popup window it wraps.
 */
public class OverlayWindow implements PanelPopup {

    private final AnchorPopupWindow window;

    public OverlayWindow(AnchorPopupWindow window) {
        this.window = window;
    }

    public AnchorPopupWindow getWindow() {
        return window;
    }

    @Override
    public boolean isShowing() {
        return window.isShowing();
    }

    @Override
    public void dismiss() {
        window.dismiss();
    }

    @Override
    public void setTouchable(boolean touchable) {
        window.setTouchable(touchable);
    }

    @Override
    public boolean isTouchable() {
        return window.isTouchable();
    }

    @Override
    public void update() {
        window.update();
    }

    @Override
    public void update(int x, int y) {
        window.update(x, y);
    }

    public void update(int x, int y, int width, int height) {
        window.update(x, y, width, height);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void addLayoutListener() {
        window.addLayoutListener();
    }

    /** The hard keyboard view is told when the window's layout changes. */
    @Override
    public void attachCallback(HardKeyboardView view) {
        window.attachCallback(view);
    }
}
