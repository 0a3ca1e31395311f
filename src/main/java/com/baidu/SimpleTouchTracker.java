/*
 * Fills the base tracker's start, move and up points from MotionEvents, using the pointer id
 * directly as the array slot. Down sets a start point and clears hasMoved. Move updates every
 * tracked pointer. Up sets an end point. Ids of 5 and above are ignored.
 */
package com.baidu;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * Tracks up to five pointers of a typing keyboard. Index i (1-based) is the pointer with id i - 1;
 * activeIndex is the pointer of the last down or up.
 */
public class SimpleTouchTracker extends TouchTracker {
    private static final int POINTERS = 5;

    public SimpleTouchTracker() {
        maxPointers = POINTERS;
        startPoints = new Point[POINTERS];
        movePoints = new Point[POINTERS];
        upPoints = new Point[POINTERS];
        for (int i = 0; i < POINTERS; i++) {
            startPoints[i] = new Point();
            movePoints[i] = new Point();
            upPoints[i] = new Point();
        }
        reset();
    }

    private int slotOf(MotionEvent event) {
        int id = event.getPointerId(event.getActionIndex());
        // Gives -1 for ids outside 0..4, for example a sixth finger.
        return id >= 0 && id < POINTERS ? id : -1;
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        // Stored before the slot check, so a down from an ignored pointer still updates action.
        action = event.getAction();
        int slot = slotOf(event);
        if (slot < 0) {
            return;
        }
        int index = event.getActionIndex();
        startPoints[slot].set((int) event.getX(index), (int) event.getY(index));
        // Moves start at the start point, so a tap with no move events reads zero distance.
        movePoints[slot].set(startPoints[slot].x, startPoints[slot].y);
        hasMoved = false;
        activeIndex = slot + 1;
        // pointCount only grows in this class: a down in slot 2 after slot 0 makes it 3.
        pointCount = Math.max(pointCount, slot + 1);
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        for (int i = 0; i < event.getPointerCount(); i++) {
            int id = event.getPointerId(i);
            if (id >= 0 && id < POINTERS) {
                movePoints[id].set((int) event.getX(i), (int) event.getY(i));
            }
        }
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        int slot = slotOf(event);
        if (slot < 0) {
            return;
        }
        int index = event.getActionIndex();
        upPoints[slot].set((int) event.getX(index), (int) event.getY(index));
        activeIndex = slot + 1;
    }
}
