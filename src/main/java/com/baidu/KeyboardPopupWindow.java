package com.baidu;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup window for candidate and handwriting windows over the keyboard: it never takes the focus
 * (the editor keeps it) and may extend beyond the screen edges of the keyboard window.
 */
public class KeyboardPopupWindow extends PopupWindow {
    public KeyboardPopupWindow(View contentView) {
        super(contentView);
        init();
    }

    public KeyboardPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        init();
    }

    private void init() {
        setFocusable(false);
        setClippingEnabled(false);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
    }
}
