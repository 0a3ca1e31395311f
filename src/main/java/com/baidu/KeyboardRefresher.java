package com.baidu;

/**
 * A redraw of the soft keyboard requested while it was not on screen; cleared when the keyboard is
 * refreshed.
 */
public final class KeyboardRefresher {
    private static boolean pending;

    private KeyboardRefresher() {
    }

    public static void request() {
        pending = true;
    }

    public static boolean isPending() {
        return pending;
    }

    public static void reset() {
        pending = false;
    }
}
