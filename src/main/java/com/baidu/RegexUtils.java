package com.baidu;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** Regular expression helpers. */
public final class RegexUtils {

    private RegexUtils() {
    }

    /** Whether the pattern occurs in the text (case ignored); false for a null text or bad pattern. */
    public static boolean find(String text, String regex) {
        if (text == null || regex == null) {
            return false;
        }
        try {
            return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text).find();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
