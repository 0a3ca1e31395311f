package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.DraggableGridPanel;
import com.baidu.MenuBarManager;

/**
 * The body of the menu-bar panel. In drag mode a finger moves the whole panel; isDragging is true
 * while it does.
 */
public class DraggableRelativeLayout extends RelativeLayout {
    private final MenuBarManager host;
    private boolean dragMode;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public DraggableRelativeLayout(Context context, MenuBarManager host) {
        super(context);
        this.host = host;
        // The menu's grid of functions fills the panel.
        addView(new DraggableGridPanel(context, host), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void switchDragMode(boolean enabled) {
        dragMode = enabled;
        if (!enabled) {
            dragging = false;
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public void onDestory() {
        dragging = false;
        dragMode = false;
        removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragMode || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
