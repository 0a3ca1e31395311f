package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.baidu.DraggableGridPanel;
import com.baidu.MenuBarManager;

/**
 * The body of the menu-bar panel. In drag mode a finger moved off a cell before its long press
 * moves the whole panel; isDragging is true while it does. The grid keeps the other touches.
 */
public class DraggableRelativeLayout extends RelativeLayout {
    private final MenuBarManager host;
    private final DraggableGridPanel grid;
    private boolean dragMode;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public DraggableRelativeLayout(Context context, MenuBarManager host) {
        super(context);
        this.host = host;
        // The menu's grid of functions fills the panel.
        grid = new DraggableGridPanel(context, host);
        addView(grid, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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
        // During a long-click drag touches are not intercepted, so the grid keeps the gesture (it
        // reorders its cells); a down and a tap go to the grid too.
        if (!dragMode || grid.isLongClick()) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getRawX();
            lastY = ev.getRawY();
            return false;
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        dragging = ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getRawX() - lastX, ev.getRawY() - lastY) > slop;
        return dragging;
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
