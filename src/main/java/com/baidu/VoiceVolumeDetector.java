/*
 * Watches a stream of volume samples for a level pattern, starting once 1700 ms have passed since
 * the first sample. From then on, each sample slides a fixed-size window by dropping the oldest
 * value. While enabled, a window average in (100, 730] sets state 1 and the detected flag; a later
 * average above 950 sets state 2 and re-arms the first step. State goes back to 0 on every sample,
 * so it describes only the latest one.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.List;

public class VoiceVolumeDetector {
    private List<Float> values = new ArrayList<>();
    private float sum = 0.0f;
    private long mStartTime = 0;
    private boolean isTicked1700Time = false;
    private boolean twiceOverEnv = false;
    private boolean enable = false;
    private boolean flag = false;
    private int mState = 0;

    public void addSample(float value) {
        this.mState = 0;
        // The first sample only starts the clock.
        if (this.mStartTime == 0) {
            this.mStartTime = System.currentTimeMillis();
            this.values.add(Float.valueOf(value));
            this.sum += value;
            return;
        }
        this.values.add(Float.valueOf(value));
        this.sum += value;
        if (!this.isTicked1700Time && System.currentTimeMillis() - this.mStartTime > 1700) {
            this.isTicked1700Time = true;
        }
        // The window keeps as many samples as arrived before the 1700 ms mark, because from here
        // each add is paired with a removal.
        if (this.isTicked1700Time) {
            // sliding window: drop the oldest sample and average the rest
            float firstValue = this.values.remove(0).floatValue();
            this.sum -= firstValue;
            float avg = this.sum / this.values.size();
            if (!this.twiceOverEnv) {
                if (avg > 100.0f && avg <= 730.0f && this.enable) {
                    this.twiceOverEnv = true;
                    this.mState = 1;
                    this.flag = true;
                }
            } else if (avg > 950.0f) {
                // The second step: a loud average ends the episode and allows state 1 to fire
                // again.
                this.twiceOverEnv = false;
                this.mState = 2;
            }
        }
    }

    /**
     * mState is not cleared here; the next addSample sets it back to 0.
     */
    public void reset() {
        this.values.clear();
        this.sum = 0.0f;
        this.mStartTime = 0L;
        this.isTicked1700Time = false;
        this.twiceOverEnv = false;
        this.enable = false;
        this.flag = false;
    }

    public int getState() {
        return this.mState;
    }

    public boolean isDetected() {
        return this.flag;
    }

    public void enable() {
        if (!this.enable) {
            this.enable = true;
        }
    }
}
