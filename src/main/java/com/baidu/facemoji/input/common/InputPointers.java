/*
 * Keeps a stroke's x, y and time values in three parallel arrays that grow together. mSize counts
 * the valid entries, which share one index across the arrays.
 */
package com.baidu.facemoji.input.common;

import java.util.Arrays;

/** The touch points of one gesture stroke, in order. */
public class InputPointers {
    private int[] mXCoordinates = new int[64];
    private int[] mYCoordinates = new int[64];
    private int[] mTimes = new int[64];
    private int mSize;

    public void addPointer(int x, int y, int time) {
        // When full, all three arrays double together (64, then 128, and so on), so the same index
        // stays valid in each.
        if (mSize == mXCoordinates.length) {
            int capacity = mSize * 2;
            mXCoordinates = Arrays.copyOf(mXCoordinates, capacity);
            mYCoordinates = Arrays.copyOf(mYCoordinates, capacity);
            mTimes = Arrays.copyOf(mTimes, capacity);
        }
        mXCoordinates[mSize] = x;
        mYCoordinates[mSize] = y;
        mTimes[mSize] = time;
        mSize++;
    }

    /**
     * Keeps the arrays and their capacity; old values stay but now lie past mSize.
     */
    public void reset() {
        mSize = 0;
    }

    public int getPointerSize() {
        return mSize;
    }

    /**
     * Returns the backing array itself, usually longer than the point count, so only the first
     * getPointerSize entries hold points.
     */
    public int[] getXCoordinates() {
        return mXCoordinates;
    }

    public int[] getYCoordinates() {
        return mYCoordinates;
    }

    public int[] getTimes() {
        return mTimes;
    }
}
