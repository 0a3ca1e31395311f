/*
 * Records the start, latest move and release positions of a single pointer from MotionEvents, and
 * answers whether it has moved far enough. The point arrays have one slot and the getters take
 * one-based indexes, so index 1 is the only valid one while maxPointers stays 1.
 */
package com.baidu;

import android.graphics.Point;
import android.view.MotionEvent;

public class TouchTracker {
    public int action;
    public int activeIndex;
    public boolean hasMoved;
    public int maxPointers = 1;
    protected Point[] movePoints = new Point[1];
    public int pointCount;
    protected Point[] startPoints = new Point[1];
    protected Point[] upPoints = new Point[1];

    public TouchTracker() {
        Point[] pointArr = this.startPoints;
        pointArr[0] = new Point();
        pointArr = this.movePoints;
        pointArr[0] = new Point();
        pointArr = this.upPoints;
        pointArr[0] = new Point();
        reset();
    }

    public void onTouchDown(MotionEvent event) {
        this.action = event.getAction();
        this.startPoints[0].x = (int) event.getX();
        this.startPoints[0].y = (int) event.getY();
        this.hasMoved = false;
        // Index 1 refers to slot 0 in the one-based getters.
        this.activeIndex = 1;
        this.pointCount = 1;
    }

    public void onTouchMove(MotionEvent event) {
        this.movePoints[0].x = (int) event.getX();
        this.movePoints[0].y = (int) event.getY();
    }

    /**
     * Zeroes the start and move points and clears action and activeIndex; upPoints and pointCount
     * keep their values.
     */
    public final void reset() {
        if (!(this.startPoints == null || this.movePoints == null)) {
            for (int i = 0; i < this.startPoints.length; i++) {
                if (!(this.startPoints[i] == null || this.movePoints[i] == null)) {
                    this.startPoints[i].x = 0;
                    this.startPoints[i].y = 0;
                    this.movePoints[i].x = 0;
                    this.movePoints[i].y = 0;
                }
            }
        }
        this.hasMoved = false;
        this.action = 0;
        this.activeIndex = 0;
    }

    /**
     * Valid indexes run from 1 to maxPointers inclusive.
     */
    public final boolean isInvalidIndex(int index) {
        return index > this.maxPointers || index <= 0;
    }

    /**
     * Returns null for index 0 or below, and for indexes past the array length.
     */
    public final Point getStartPoint(int index) {
        if (this.startPoints == null || this.startPoints.length < index || index <= 0) {
            return null;
        }
        return this.startPoints[index - 1];
    }

    public final Point getMovePoint(int index) {
        if (this.movePoints == null || this.movePoints.length < index || index <= 0) {
            return null;
        }
        return this.movePoints[index - 1];
    }

    /**
     * True only when the stored action equals MotionEvent.ACTION_MOVE (2) and a tracked pointer
     * moved at least distance on either axis. For example, start (10,10) and move (14,30) with
     * distance 20 gives true, because dy is 20.
     */
    public final boolean isMoved(int distance) {
        if (this.action == 2) {
            for (int i = 1; i <= Math.min(this.maxPointers, this.pointCount); i++) {
                if (Math.abs(getStartPoint(i).x - getMovePoint(i).x) >= distance ||
                    Math.abs(getStartPoint(i).y - getMovePoint(i).y) >= distance) {
                    return true;
                }
            }
        }
        return false;
    }

    public final Point getUpPoint(int index) {
        if (this.upPoints == null || this.upPoints.length < index || index <= 0) {
            return null;
        }
        return this.upPoints[index - 1];
    }

    public void onTouchUp(MotionEvent event) {
        this.upPoints[0].x = (int) event.getX();
        this.upPoints[0].y = (int) event.getY();
    }
}
