/*
 * Provides an animation interpolator that starts fast and eases to a stop.
 */
package com.baidu;

import android.view.animation.Interpolator;

/**
 * Quintic ease-out curve: (t - 1)^5 + 1.
 */
public final class DecelerateQuintInterpolator implements Interpolator {
    
    @Override
    public float getInterpolation(float input) {
        // 0.5 maps to 0.96875.
        input -= 1;
        return (input * input * input * input * input + 1);
    }
}
