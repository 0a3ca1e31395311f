package com.baidu;

/**
 * Whether a popup was shown over the keyboard during the current showing of the window.
 */
public final class PopupFlags {
    public static boolean shown;

    private PopupFlags() {
    }
}
