package com.baidu.facemoji.keyboard;

import com.android.inputmethod.keyboard.Key;

/**
 * Finds the key under a touch point. The correction shifts the point into keyboard coordinates;
 * a point in a gap between keys goes to the nearest key within the hysteresis distance.
 */
public class KeyDetector {
    private final float mKeyHysteresisDistance;
    protected Keyboard mKeyboard;
    protected int mCorrectionX;
    protected int mCorrectionY;

    public KeyDetector(float keyHysteresisDistance) {
        mKeyHysteresisDistance = keyHysteresisDistance;
    }

    public void setKeyboard(Keyboard keyboard, float correctionX, float correctionY) {
        mKeyboard = keyboard;
        mCorrectionX = (int) correctionX;
        mCorrectionY = (int) correctionY;
    }

    public Key detectHitKey(int x, int y) {
        if (mKeyboard == null) {
            return null;
        }
        int touchX = x + mCorrectionX;
        int touchY = y + mCorrectionY;
        Key nearest = null;
        int best = Integer.MAX_VALUE;
        for (Key key : mKeyboard.getSortedKeys()) {
            if (key.isOnKey(touchX, touchY)) {
                return key;
            }
            int distance = key.squaredDistanceToEdge(touchX, touchY);
            if (distance < best) {
                best = distance;
                nearest = key;
            }
        }
        return best <= mKeyHysteresisDistance * mKeyHysteresisDistance ? nearest : null;
    }
}
