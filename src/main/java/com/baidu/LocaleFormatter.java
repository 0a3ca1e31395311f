/*
 * Formats a Locale with one of two strategies, chosen once when the class loads: API level 21 and
 * later use ApiLevel21LocaleFormatter, and older versions use LegacyLocaleFormatter.
 */
package com.baidu;

import android.os.Build;

import java.util.Locale;

public final class LocaleFormatter {
    private static LocaleFormatter.DefaultImpl impl;

    static {
        if(Build.VERSION.SDK_INT >= 21)
            impl = new LocaleFormatter.ApiLevel21Impl();
        else
            impl = new LocaleFormatter.DefaultImpl();
    }

    public static String formatLocale(Locale locale) {
        return impl.formatLocale(locale);
    }

    /**
     * Extends the default so that the one static field can hold either strategy.
     */
    static class ApiLevel21Impl extends LocaleFormatter.DefaultImpl {

        @Override
        public String formatLocale(Locale locale) {
            return ApiLevel21LocaleFormatter.formatLocale(locale);
        }
    }

    static class DefaultImpl {
        public String formatLocale(Locale locale) {
            return LegacyLocaleFormatter.formatLocale(locale);
        }
    }
}
