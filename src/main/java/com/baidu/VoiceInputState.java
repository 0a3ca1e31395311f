package com.baidu;

/**
 * Whether voice input is running; cleared when the keyboard window is hidden.
 */
public final class VoiceInputState {
    public static boolean active;

    private VoiceInputState() {
    }
}
