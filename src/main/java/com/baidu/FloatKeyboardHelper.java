package com.baidu;

/**
 * A touch on the floating keyboard brings its window back to the float position.
 */
public final class FloatKeyboardHelper {
    private FloatKeyboardHelper() {
    }

    public static void notifyTouch() {
        if (InputCoreManager.imeService != null && InputCoreManager.isFloatMode()) {
            FloatKeyboardWindow window = FloatKeyboardWindow.get(InputCoreManager.imeService);
            if (window.isShowing()) {
                window.update(false);
            }
        }
    }
}
