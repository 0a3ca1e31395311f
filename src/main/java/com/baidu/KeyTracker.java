package com.baidu;

/**
 * Remembers the keymap whose keys were last dispatched, so key statistics and touch correction
 * work on the keyboard on screen; forgotten when the keymaps are cleaned.
 */
public final class KeyTracker {
    private static final KeyTracker INSTANCE = new KeyTracker();

    private KeyMapSkin current;

    private KeyTracker() {
    }

    public static KeyTracker getInstance() {
        return INSTANCE;
    }

    public static void track(KeyMapSkin panel) {
        INSTANCE.current = panel;
    }

    public KeyMapSkin getCurrent() {
        return current;
    }

    public void reset() {
        current = null;
    }
}
