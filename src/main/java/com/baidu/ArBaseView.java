/*
 * Base class for panels shown in place of the keyboard. The constructor calls the subclass's
 * initView to build the content, adds a shadow overlay in night mode, and paints the panel's
 * average background colour. The lifecycle hooks do nothing and getView returns the panel itself,
 * so subclasses override only what they need.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.input.ime.front.ShadowView;
import com.baidu.util.ColorPicker;

public abstract class ArBaseView extends FrameLayout implements ViewProvider {
    /**
     * Field initializers run after FrameLayout's constructor but before the constructor body. That
     * means this value is already set when initView uses it. With the mini map on,
     * NavigationBar.getBottom() is subtracted from the keyboard height.
     */
    protected final int contentHeight = InputCoreManager.isMiniMapEnabled() ?
            (InputCoreManager.keyboardHeight - NavigationBar.getBottom()) : (int)InputCoreManager.keyboardHeight;

    public ArBaseView(Context context) {
        super(context);
        initView();
        addShadowView();
        setBackgroundColor(ColorPicker.getPanelAvrColor());
    }

    protected abstract void initView();

    public void addShadowView() {
        if (ImeSettings.nightMode) {
            addView(new ShadowView(getContext()),
                    new LayoutParams(
                            InputCoreManager.keyboardWidth,
                            InputCoreManager.keyboardHeight
                    )
            );
        }
    }

    @Override
    public void onPrepareShow() {
    }

    @Override
    public void onDestory() {
    }

    @Override
    public int computeHeight(int top, int deltaY, Rect keyboardArea) {
        // Accepts the proposed vertical change as given and ignores top and keyboardArea.
        return deltaY;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onCreate() {
    }
}
