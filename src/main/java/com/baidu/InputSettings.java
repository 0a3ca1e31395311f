package com.baidu;

/**
 * The page of the candidate list selected in the expanded candidate view, and whether page effects
 * are on (the particle effect when a page is picked).
 */
public final class InputSettings {
    private static int currentIndex;

    private InputSettings() {
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = Math.max(0, index);
    }

    public static boolean isEnabled() {
        return ImeSettings.touchTrailEnabled;
    }
}
