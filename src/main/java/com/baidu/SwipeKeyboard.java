/*
 * Keyboard panel whose constructor resolves its layout, attaches an extension key-map skin when
 * one loads, then applies the key map. It reports no swipe support, classifies a drag direction
 * from the touch-down point against the key centre, and hit-tests with a one-pixel rectangle.
 */
package com.baidu;

import android.graphics.Rect;

public class SwipeKeyboard extends KeyboardPanel {
    public SwipeKeyboard(int type) {
        this.keyboardType = (byte) type;
        this.initialized = false;
        byte resolveLayout = resolveLayout(this.keyboardType);
        if (shouldLoadExtension()) {
            KeyMapSkin skin = KeyMapSkinLoader.getInstance().load(InputCoreManager.mKeyboardExt);
            if (skin != null) {
                ExtraKeyMap.attachSkin(resolveLayout, skin);
            }
        }
        applyKeymap(resolveLayout);
    }

    private boolean shouldLoadExtension() {
        if (ExtraKeyMap.find(this.skinType) == null) {
            return true;
        }
        return true;
    }

    @Override
    public void clean() {
        super.clean();
    }

    @Override
    protected byte computeSwipeDirection() {
        // Returns 1 or 3 for a horizontal drag past swipeThreshold, 4 when the finger rose more
        // than half the key height, 0 when it fell that far, else 2.
        int abs;
        Rect rect = this.candidates[this.activeKeyIndex].keyRect;
        // Slope of the drag against the key centre, scaled by 256; below 208 counts as horizontal
        if (this.touchDownX == rect.centerX()) {
            // A touch-down on the centre column would divide by zero, so dy×256 is used as the
            // slope: any nonzero dy reads as vertical.
            abs = Math.abs((this.touchDownY - rect.centerY()) << 8);
        } else {
            abs = Math.abs(((this.touchDownY - rect.centerY()) << 8) / (this.touchDownX - rect.centerX()));
        }
        int swipeThreshold = (int) (InputCoreManager.getDisplayScale() * 35.0f);
        int i = rect.height() >> 1;
        // A horizontal drag counts only away from the touch side: from left of centre it must move
        // right, from the centre or right it must move left.
        if (this.touchDownX < rect.centerX()) {
            if (abs < 208) {
                if (this.touchDownX + swipeThreshold < this.lastTouchX) {
                    return 1;
                }
            } else if (this.touchDownY > this.lastTouchY + i) {
                return 4;
            } else {
                if (this.touchDownY + i < this.lastTouchY) {
                    return 0;
                }
            }
        } else if (abs < 208) {
            if (this.lastTouchX + swipeThreshold < this.touchDownX) {
                return 3;
            }
        } else if (this.touchDownY > this.lastTouchY + i) {
            return 4;
        } else {
            if (this.touchDownY + i < this.lastTouchY) {
                return 0;
            }
        }
        return 2;
    }

    @Override
    protected void setHitRect(int left, int top) {
        this.hitRect.left = left;
        this.hitRect.top = top;
        this.hitRect.right = left + 1;
        this.hitRect.bottom = top + 1;
    }

    @Override
    protected boolean hasSwipeSupport() {
        return false;
    }
}
