package com.baidu;

public final class TextHelper {
    private TextHelper() {
    }

    /** substring that clamps the bounds to the text and never splits a surrogate pair. */
    public static String substringSafe(String text, int start, int end) {
        if (text == null) {
            return "";
        }
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        if (end > start && end < text.length() && Character.isHighSurrogate(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }
}
