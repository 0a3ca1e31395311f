package com.baidu;

/**
 * Whether holding the space key starts voice input: only while voice input is switched on.
 */
public final class TextUtil {
    private TextUtil() {
    }

    public static boolean isSupported() {
        return ImeSettings.voiceEnabled;
    }
}
