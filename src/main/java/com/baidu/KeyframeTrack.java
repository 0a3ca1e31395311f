/*
 * Evaluates a piecewise-linear curve through keyframes at a given time. create supplies zero flags
 * when none are given, and returns null unless there are at least two keyframes, as many values as
 * times, and strictly increasing non-negative times; the times and values arrays are kept as
 * passed in. One LinearInterpolator is built per segment. valueAt locates the segment for a time,
 * returns the first or last value outside the range, and otherwise blends the segment's two end
 * values.
 */
package com.baidu;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;

/**
 * Piecewise curve of values over increasing times.
 */
public class KeyframeTrack {

    public long[] times;

    public float[] values;

    // Per-segment interpolators
    public Interpolator[] interpolators;

    /**
     * With null flags and three times, a two-element zero array is built, one flag per segment,
     * before validation runs.
     */
    public static KeyframeTrack create(long[] times, float[] values,
                                       byte[] flags) {
        if (flags == null && times != null && times.length > 0) {
            flags = new byte[times.length-1];
            Arrays.fill(flags, (byte)0);
        }
        if (!validate(times, values, flags)) return null;
        return new KeyframeTrack(times, values, flags);
    }

    private static boolean validate(long[] times, float[] values,
                                    byte[] flags) {
        if (times == null || values == null || flags == null) return false;
        if (times.length != values.length) return false;
        if (times.length != flags.length + 1) return false;
        if (times.length < 2) return false;
        long lastTime = Long.MIN_VALUE;
        for (long time : times) {
            if (lastTime >= time) {
                return false;
            }
            if (time < 0) return false;
            lastTime = time;
        }
        for (int i = 0; i < flags.length; ++i) {
            // This writes into the caller's array, so every flag is 0 after a successful check.
            if (flags[i] < 0 || flags[i] > 0) flags[i] = 0;
        }
        return true;
    }

    private KeyframeTrack(long[] times, float[] v, byte[] flags) {
        this.times = times;
        this.values = v;
        interpolators = new Interpolator[flags.length];
        for (int i = 0; i < interpolators.length; ++i) {
            Interpolator ip =
                    flags[i] == 0 ? new LinearInterpolator() : new LinearInterpolator();
            this.interpolators[i] = ip;
        }
    }

    public float valueAt(long time) {
        int segment = findSegment(time);
        // A segment of -1 covers times at or before the first keyframe, and interpolators.length
        // covers times after the last.
        if (segment < 0) return values[0];
        if (segment >= interpolators.length) return values[values.length-1];
        float interpolatedValue = interpolators[segment].getInterpolation(
                segmentFraction(segment, time));
        return values[segment]
                + (interpolatedValue * (values[segment+1] - values[segment]));
    }

    // Linear scan for short tracks, binary search otherwise
    private int findSegment(long time) {
        if (times.length <= 4) {
            for (int k = 0; k < times.length; ++k) {
                if (time <= times[k]) return k-1;
            }
            return times.length - 1;
        }
        int segment = Arrays.binarySearch(times, time);
        if (segment < 0) {
            // When the time is absent, binarySearch returns -(insertion point)-1, so this gives
            // the insertion point minus one: in {0,100,200,300,400}, time 150 gives -3 and then
            // segment 1.
            return Math.abs(segment)-2;
        }
        return segment - 1;
    }

    /**
     * The divisor is positive because times strictly increase; between 100 and 200, time 150 gives
     * 0.5.
     */
    private float segmentFraction(int segment, long time) {
        return ((time - this.times[segment]) * 1.0f)
                / (this.times[segment + 1] - this.times[segment]);
    }

}
