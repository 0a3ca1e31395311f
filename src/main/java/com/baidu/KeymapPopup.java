package com.baidu;

import android.view.View;

/**
 * A popup shown inside the keyboard's own view tree: a content window of the keymap view, placed at
 * bounds relative to the keyboard. It needs no window of its own.
 */
public class KeymapPopup implements PanelPopup, ContentWindow {

    private static final int LAYER = 10;

    private final View contentView;
    private final KeymapViewManager manager;
    private final WindowBounds bounds = new WindowBounds(0, 0, 0, 0);
    private Integer windowId;
    private boolean showing;
    private boolean touchable = true;

    public KeymapPopup(View contentView, KeymapViewManager manager) {
        this.contentView = contentView;
        this.manager = manager;
    }

    private KeymapView host() {
        return manager == null ? null : manager.getTouchableView();
    }

    // ---- ContentWindow ----

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public int getLayer() {
        return LAYER;
    }

    @Override
    public Integer getWindowId() {
        return windowId;
    }

    @Override
    public void setWindowId(Integer id) {
        this.windowId = id;
    }

    // ---- PanelPopup ----

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        KeymapView host = host();
        if (host == null || showing) {
            return;
        }
        bounds.x = x;
        bounds.y = y;
        if (bounds.width == 0 && bounds.height == 0 && contentView != null) {
            bounds.width = contentView.getLayoutParams() == null ? -1 : contentView.getLayoutParams().width;
            bounds.height = contentView.getLayoutParams() == null ? -2 : contentView.getLayoutParams().height;
        }
        host.addWindow(this, bounds);
        showing = true;
    }

    @Override
    public void dismiss() {
        KeymapView host = host();
        if (host != null && showing) {
            host.removeWindow(this);
        }
        showing = false;
    }

    @Override
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        if (contentView != null) {
            contentView.setClickable(touchable);
            contentView.setEnabled(touchable);
        }
    }

    @Override
    public boolean isTouchable() {
        return touchable;
    }

    @Override
    public void update() {
        KeymapView host = host();
        if (host != null && showing) {
            host.updateWindow(this, bounds);
        }
    }

    @Override
    public void update(int x, int y) {
        bounds.x = x;
        bounds.y = y;
        update();
    }

    public void update(int x, int y, int width, int height) {
        bounds.width = width;
        bounds.height = height;
        update(x, y);
    }

    /** The window lives in the keyboard's layout, so it follows layout changes by itself. */
    @Override
    public void addLayoutListener() {
    }

    @Override
    public void attachCallback(HardKeyboardView view) {
    }
}
