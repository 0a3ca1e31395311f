package com.baidu;

/**
 * Heights of panel drawing when the keyboard is scaled: display mode 1 keeps the height, any other
 * mode scales it with the display.
 */
public final class LayoutConfigHelper {
    private LayoutConfigHelper() {
    }

    public static int scaleHeight(int displayMode, int height) {
        if (displayMode <= 1) {
            return height;
        }
        return Math.round(height * InputCoreManager.getDisplayScale());
    }
}
