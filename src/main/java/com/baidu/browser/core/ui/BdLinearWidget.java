/*
 * Base LinearLayout that holds an int state and an int action, calling an overridable hook only
 * when either value actually changes, and that passes theme and key events down the view tree. A
 * theme change first calls this view's own onThemeChanged with the current night-mode flag, then
 * forwards to each ThemedKeyDispatcher child. A key-down event goes to such children from last to
 * first and reaches onBdKeyDown only when none of them consumes it.
 */
package com.baidu.browser.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.BrowserThemeManager;
import com.baidu.ThemedKeyDispatcher;
import com.baidu.WidgetEventListener;

public class BdLinearWidget extends LinearLayout implements ThemedKeyDispatcher {

    /**
     * Starts at 0, so setState(0) on a new widget fires no onStateChanged.
     */
    protected int mState = 0;

    /**
     * Starts at -1, so setAction(-1) is ignored until another action has been set.
     */
    protected int mAction = -1;

    public BdLinearWidget(Context context) {
        this(context, null);
    }

    public BdLinearWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BdLinearWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public void setState(int state) {
        if (mState != state) {
            mState = state;
            onStateChanged(state);
        }
    }

    public int getState() {
        return mState;
    }

    public void setAction(int action) {
        if (mAction != action) {
            mAction = action;
            onActionChanged(action);
        }
    }

    public int getAction() {
        return mAction;
    }

    public void onThemeChanged(boolean isNightMode) {
    }

    public void onStateChanged(int newState) {
    }

    public void onActionChanged(int newAction) {
    }

    @Override
    public void dispatchThemeChanged() {
        // Night mode is read from the shared theme manager on every dispatch, so the flag reflects
        // the mode at that moment.
        onThemeChanged(BrowserThemeManager.getInstance().getMode() == BrowserThemeManager.MODE_NIGHT);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof ThemedKeyDispatcher) {
                ((ThemedKeyDispatcher) child).dispatchThemeChanged();
            }
        }
    }

    public void setEventListener(WidgetEventListener eventListener) {

    }

    @Override
    public boolean dispatchBdKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        int childCount = getChildCount();
        // Walks children from the last-added to the first and stops at the first that returns
        // true, in which case this widget's own handler is skipped.
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child instanceof ThemedKeyDispatcher) {
                ret = ((ThemedKeyDispatcher) child).dispatchBdKeyDown(keyCode, event);
                if (ret) {
                    return true;
                }
            }
        }

        ret = onBdKeyDown(keyCode, event);

        return ret;
    }

    /**
     * Consumes nothing by default; a subclass overrides it to handle keys that no child took.
     */
    public boolean onBdKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onCaptureLoseFocus() {
        return false;
    }
}
