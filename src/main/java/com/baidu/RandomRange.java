/*
 * An integer that is either fixed or drawn from a range. All instances share one Random seeded
 * with 17, so the sequence of drawn values repeats from run to run.
 */
package com.baidu;

import java.util.Random;

public class RandomRange {
    public static RandomRange ZERO;
    private static Random sRandom;

    private int mMax;
    private boolean mRandom;
    private int mMin;

    static {
        sRandom = new Random(17L);
        ZERO = new RandomRange(0);
    }

    public RandomRange(int v) {
        mMin = v;
        mMax = v;
        mRandom = false;
    }

    /**
     * Random only when the bounds differ; equal bounds behave like the single-value constructor.
     */
    public RandomRange(int min, int max) {
        mMin = min;
        mMax = max;
        if (mMin != mMax) {
            mRandom = true;
        }
    }

    public RandomRange(RandomRange r) {
        this(r.mMin, r.mMax);
    }

    /**
     * Example: min 10, max 20 and nextFloat 0.55 give 10 + 5.5, truncated to 15. Because nextFloat
     * is below 1, results run from 10 to 19.
     */
    public int nextValue() {
        if (mRandom) {
            return (int) (mMin + sRandom.nextFloat() * (mMax - mMin));
        }

        return mMin;
    }

    public int getMinValue() {
        return mMin;
    }

    public int getMaxValue() {
        return mMax;
    }

    /**
     * Equal bounds here leave mRandom true, but nextValue still returns min because the span is
     * zero.
     */
    public void set(int min, int max) {
        mMin = min;
        mMax = max;
        if (mMin != mMax) {
            mRandom = true;
        }
    }

    public String toString() {
        if (mRandom) {
            return "rand(" + mMin + "," + mMax + ")";
        }

        return "(" + mMin + ")";
    }
}
