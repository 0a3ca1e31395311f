package com.baidu;

import java.util.Locale;

/** BCP 47 form of a locale, e.g. "zh-CN", as API 21 and up write it. */
public final class ApiLevel21LocaleFormatter {
    private ApiLevel21LocaleFormatter() {
    }

    public static String formatLocale(Locale locale) {
        return locale.toLanguageTag();
    }
}
