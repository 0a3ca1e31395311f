package com.baidu;

/**
 * State of the special candidate-bar modes (voice, game): whether one is showing, and how often the
 * keyboard height changed, for parts that ask later.
 */
public final class ImeLifecycle {

    private static volatile boolean modeShown;
    private static volatile int heightVersion;
    private static volatile long lastChange;

    private ImeLifecycle() {
    }

    public static void notifyShow() {
        modeShown = true;
        lastChange = System.currentTimeMillis();
    }

    public static void notifyShown() {
        notifyShow();
    }

    /** The default candidate bar is back: no special mode shows. */
    public static void clear() {
        modeShown = false;
        lastChange = System.currentTimeMillis();
    }

    public static void notifyHeightChanged() {
        heightVersion++;
        lastChange = System.currentTimeMillis();
    }

    public static boolean isModeShown() {
        return modeShown;
    }

    public static int getHeightVersion() {
        return heightVersion;
    }

    public static long getLastChange() {
        return lastChange;
    }
}
