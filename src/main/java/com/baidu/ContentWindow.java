package com.baidu;

import android.view.View;

/**
 * A popup whose content view lives in the keyboard's window frame (FrameWindowManager) on a layer;
 * the frame gives it an id while it is shown.
 */
public interface ContentWindow {
    Integer getWindowId();

    void setWindowId(Integer windowId);

    View getContentView();

    int getLayer();
}
