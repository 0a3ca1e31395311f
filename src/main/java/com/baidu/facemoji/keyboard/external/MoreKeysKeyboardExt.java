/*
 * Wraps a more-keys popup keyboard and maps touch points to its keys with a MoreKeysDetector that
 * the constructor sets up with zero hysteresis and zero correction. detectKey passes the point
 * through the inherited checkX and checkY, then returns a new KeyExt for the hit key or null when
 * nothing is hit.
 */
package com.baidu.facemoji.keyboard.external;

import com.android.inputmethod.keyboard.Key;
import com.baidu.facemoji.keyboard.Keyboard;
import com.baidu.facemoji.keyboard.MoreKeysDetector;

public class MoreKeysKeyboardExt extends KeyboardExt {

    protected MoreKeysKeyboardExt(Keyboard keyboard) {
        super(keyboard);
        initKeyDetector(0f, 0, 0);
    }

    private void initKeyDetector(float keyHysteresisDistance, int correctionX, int correctionY) {
        mKeyDetector = new MoreKeysDetector(keyHysteresisDistance);
        mKeyDetector.setKeyboard(mKeyboard, correctionX, correctionY);
    }

    @Override
    public KeyExt detectKey(int touchX, int touchY) {
        if (mKeyDetector == null) {
            throw new RuntimeException("MoreKeysKeyboardExt has not call initKeyDetector before this!");
        }
        touchX = checkX(touchX);
        touchY = checkY(touchY);
        Key key2 = mKeyDetector.detectHitKey(touchX, touchY);
        if (key2 == null) {
            return null;
        } else {
            return new KeyExt(key2);
        }
    }
}
