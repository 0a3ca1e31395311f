package com.baidu;

/**
 * Held while the input view is being set up, so a second setup (or a keymap clean-up) does not run
 * in the middle of it. The hidden flag says whether the window was hidden meanwhile.
 */
public final class InputLock {
    private static final InputLock INSTANCE = new InputLock();
    private static volatile boolean hidden;

    private boolean locked;

    private InputLock() {
    }

    public static InputLock getInstance() {
        return INSTANCE;
    }

    public static void setHidden(boolean value) {
        hidden = value;
    }

    public static boolean isHidden() {
        return hidden;
    }

    public synchronized boolean tryLock() {
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized void unlock() {
        locked = false;
    }
}
