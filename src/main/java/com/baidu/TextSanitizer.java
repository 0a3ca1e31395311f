/*
 * Static string helpers: removing characters outside an allowed set, a strict length check, an
 * ASCII alphanumeric test on the second-last character, and a substring with clamped bounds.
 */
package com.baidu;

import android.text.TextUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextSanitizer {

    public static String filterPrintable(String text) throws PatternSyntaxException {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Pattern r = Pattern.compile("^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}\\d\\u0021-\\u007e\\p{P}"+"‘’“”" +"]+$");
        StringBuilder sb = new StringBuilder(text);
        // Each character is matched alone against the allowed class: letters, digits, U+4E00 to
        // U+9FA5, punctuation, printable ASCII and curly quotes. Walking backwards keeps sb
        // indices aligned with text. Space is outside the class, so "a b" becomes "ab".
        for (int i = text.length() - 1; i >= 0; i--) {
            if (!Pattern.matches("^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}\\d\\u0021-\\u007e\\p{P}"
                    + "‘’“”" + "]+$", String.valueOf(text.charAt(i)))) {
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }

    /**
     * A pLength of 0 means no limit. Otherwise the text passes only when strictly shorter: "abc"
     * passes with 4 but gives null with 3.
     */
    public static String checkLengthLimit(String text, int pLength) {
        if (TextUtils.isEmpty(text) || pLength < 0) {
            return null;
        } else if (pLength == 0) {
            return text;
        }
        if (text.length() < pLength) {
            return text;
        }
        return null;
    }

    public static boolean isSecondLastAlphanumeric(CharSequence text) {
        if (TextUtils.isEmpty(text) || text.length() < 2) {
            return false;
        }
        // When flagBoolArray[29] is set, the check is switched off.
        if (AppContext.flagBoolArray[29]) {
            return false;
        }
        char ch = text.charAt(text.length() - 2);
        return ('0' <= ch && ch <= '9') || ('A' <= ch && ch <= 'Z') ||
                ('a' <= ch && ch <= 'z');
    }

    public static String substringSafe(String source, int start, int end) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        // Out-of-range bounds are clamped. On "hello", start -2 and end 3 give "hel", while start
        // 7 and end 2 become 5 and 5 and give "".
        if (start < 0) {
            start = 0;
        }
        if (start > source.length()) {
            start = source.length();
        }
        if (start > end) {
            end = start;
        }
        if (end > source.length()) {
            end = source.length();
        }
        return source.substring(start, end);
    }
}
