/*
 * Maps animation progress to a bounce: one hump up to 1 over the first half, then four damped
 * wiggles that die out to 0 at the end.
 */
package com.baidu;

import android.animation.TimeInterpolator;

/**
 * A natural damped bouncing animation
 */
public class DampedSineInterpolator implements TimeInterpolator{

    @Override
    public float getInterpolation(float input) {
        if (input < 0.5f) {
            return (float) Math.sin(2 * Math.PI * input);
        }else if (input < 0.625) {
            // Each eighth-long piece is one full sine period that starts with a dip, with
            // amplitudes 1/3, 1/6, 1/9 and 1/12. For example, 0.53125 gives sin(1.5π)/3 = -1/3.
            return (float) (Math.sin(16 * Math.PI * input - 7 * Math.PI) * (1.0 / 3));
        }else if (input < 0.75) {
            return (float) (Math.sin(16 * Math.PI * input - 9 * Math.PI) * (1.0 / 6));
        }else if (input < 0.875) {
            return (float) (Math.sin(16 * Math.PI * input - 11 * Math.PI) * (1.0 / 9));
        }else if (input < 1) {
            return (float) (Math.sin(16 * Math.PI * input - 13 * Math.PI) * (1.0 / 12));
        }
        return 0;
    }

}
