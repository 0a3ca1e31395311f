package com.baidu;

/** Small text helpers for URLs and share texts. */
public final class TextFormatter {

    private TextFormatter() {
    }

    /** Trims the URL and gives it an http:// scheme when it has none. */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String s = url.trim();
        if (s.length() == 0 || s.contains("://") || s.startsWith("mailto:") || s.startsWith("tel:")) {
            return s;
        }
        return "http://" + s;
    }

    /** Joins two texts with a space, leaving out an empty one. */
    public static String join(String first, String second) {
        if (first == null || first.length() == 0) {
            return second;
        }
        if (second == null || second.length() == 0) {
            return first;
        }
        return first + " " + second;
    }
}
