package com.baidu.browser.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.BrowserThemeManager;
import com.baidu.ThemedKeyDispatcher;

/** A browser core widget holding child views, told of theme changes and keys like BdLinearWidget. */
public class BdWidget extends FrameLayout implements ThemedKeyDispatcher {

    public BdWidget(Context context) {
        this(context, null);
    }

    public BdWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onThemeChanged(boolean isNightMode) {
    }

    @Override
    public void dispatchThemeChanged() {
        onThemeChanged(BrowserThemeManager.getInstance().getMode() == BrowserThemeManager.MODE_NIGHT);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ThemedKeyDispatcher) {
                ((ThemedKeyDispatcher) child).dispatchThemeChanged();
            }
        }
    }

    @Override
    public boolean dispatchBdKeyDown(int keyCode, KeyEvent event) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ThemedKeyDispatcher
                    && ((ThemedKeyDispatcher) child).dispatchBdKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }
}
