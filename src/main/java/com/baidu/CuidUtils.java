/*
 * Derives a shortened, lightly scrambled form of the device CUID. The part before its last '|' has
 * each letter and digit shifted up by one, then is split into groups of six joined by '-'.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.util.ImeCommonParam;

public class CuidUtils {
    public static String getShortCuid() {
        String shortCuid;
        String cuid = ImeCommonParam.getCUID(ImeGlobal.getApplication());
        // Without any '|' the result is null. With '|' as the first character the prefix is empty,
        // so the result is "".
        int lastIndexOf = cuid.lastIndexOf("|");
        if (-1 < lastIndexOf) {
            shortCuid = formatWithSeparator(cuid.substring(0, lastIndexOf), '-', 6);
        } else {
            shortCuid = null;
        }
        return shortCuid;
    }

    /**
     * Puts the separator before every nonzero index that is a multiple of length, and shifts each
     * character. For example, "abcdefgh" with '-' and 6 gives "bcdefg-hi".
     */
    private static String formatWithSeparator(String str, char separator, int length) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        char[] cArr = str.toCharArray();
        for (int i = 0; i < cArr.length; i++) {
            if (i != 0 && i % length == 0) {
                builder.append(separator);
            }
            builder.append(shiftChar(cArr[i]));
        }
        return builder.toString();
    }

    /**
     * Letters and digits step forward and wrap at the end of their range, so "az9Z" becomes
     * "ba0A". Any other character passes through unchanged.
     */
    private static char shiftChar(char chr) {
        if (chr == 'z') {
            return 'a';
        }
        if (chr == 'Z') {
            return 'A';
        }
        if (chr == '9') {
            return '0';
        }
        boolean upperCase = chr >= 'A' && chr < 'Z';
        boolean bLowerCase = chr >= 'a' && chr < 'z';
        boolean isNumber = chr >= '0' && chr < '9';
        if (upperCase || bLowerCase || isNumber) {
            return (char) (chr + 1);
        }
        return chr;
    }
}
