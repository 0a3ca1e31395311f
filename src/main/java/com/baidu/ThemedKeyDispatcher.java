package com.baidu;

import android.view.KeyEvent;

/** A widget of the browser core that passes theme changes and keys down its tree. */
public interface ThemedKeyDispatcher {
    void dispatchThemeChanged();

    boolean dispatchBdKeyDown(int keyCode, KeyEvent event);
}
