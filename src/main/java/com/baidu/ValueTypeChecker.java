package com.baidu;

import android.text.TextUtils;

/**
 * Kinds of value a searchable setting holds, as the settings search data names them: "boolean"
 * (a switch), "string" (a list or text choice), and "none" or no type for entries that only open
 * a screen.
 */
public final class ValueTypeChecker {

    private ValueTypeChecker() {
    }

    public static boolean isNoValueType(String type) {
        return TextUtils.isEmpty(type) || "none".equals(type);
    }

    public static boolean isBooleanType(String type) {
        return "boolean".equals(type);
    }

    public static boolean isStringType(String type) {
        return "string".equals(type);
    }
}
