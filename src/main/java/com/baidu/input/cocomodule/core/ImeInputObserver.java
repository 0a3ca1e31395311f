package com.baidu.input.cocomodule.core;

/**
 * When the user first typed in this process (0 until then); used to time the first input after
 * the keyboard window was shown.
 */
public final class ImeInputObserver {
    private static long firstInputTime;

    private ImeInputObserver() {
    }

    public static long getFirstInputTime() {
        return firstInputTime;
    }

    public static void onInput() {
        if (firstInputTime == 0L) {
            firstInputTime = System.currentTimeMillis();
        }
    }
}
