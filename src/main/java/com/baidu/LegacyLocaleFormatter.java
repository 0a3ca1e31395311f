package com.baidu;

import java.util.Locale;

/** The language-country form of a locale, e.g. "zh-CN", built by hand for old versions. */
public final class LegacyLocaleFormatter {
    private LegacyLocaleFormatter() {
    }

    public static String formatLocale(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language.length() == 0) {
            language = "und";
        }
        return country.length() == 0 ? language : language + "-" + country;
    }
}
