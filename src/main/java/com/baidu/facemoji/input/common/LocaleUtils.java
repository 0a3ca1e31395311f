/*
 * Builds a Locale from an underscore-separated string.
 */
package com.baidu.facemoji.input.common;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    /** "fr_CA" gives Locale("fr", "CA"); up to three parts, language_country_variant. */
    public static Locale constructLocaleFromString(String localeString) {
        if (localeString == null) {
            return null;
        }
        // The limit of 3 keeps any further underscores inside the variant: "en_US_x_y" gives the
        // variant "x_y".
        String[] parts = localeString.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
