package com.baidu;

/**
 * A popup window that follows the keyboard's layout changes (AnchorPopupWindow).
 */
public interface PopupLayoutHost {
    void setAnimStyle(int style, int padding, int keyboardTop);

    void addLayoutListener();

    void attachCallback(PanelListener listener);
}
