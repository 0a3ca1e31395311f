package com.baidu;

/**
 * In float mode the floating keyboard follows the editor's cursor: a cursor or click change moves
 * it again.
 */
public final class FloatCursorHelper {
    private FloatCursorHelper() {
    }

    public static void update() {
        if (InputCoreManager.isFloatMode() && InputCoreManager.imeService != null) {
            FloatKeyboardWindow window = FloatKeyboardWindow.get(InputCoreManager.imeService);
            if (window.isShowing()) {
                window.update(false);
            }
        }
    }
}
