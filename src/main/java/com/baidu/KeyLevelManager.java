package com.baidu;

/**
 * The colour level of the keyboard now showing (taken from its skin); drawing code reads it.
 */
public final class KeyLevelManager {
    private static int level;

    private KeyLevelManager() {
    }

    public static void setLevel(int value) {
        level = value;
    }

    public static int getLevel() {
        return level;
    }
}
