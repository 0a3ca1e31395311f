/*
 * Answers whether a text is excluded for a locale, using a static table filled once when the class
 * loads.
 */
package com.baidu.facemoji.keyboard.modified;

import android.text.TextUtils;

import java.util.HashMap;

public class ExcludeTextsTable {
    private static final HashMap<String, String[]> mLocaleToExcludeMap = new HashMap<>();

    // it
    private static final String[] EXCLUDE_it = {Character.toString('\u00CD'), Character.toString('\u00C9')};

    /**
     * Locale and text array sit in alternating slots, so the static loop reads them two at a time
     * and the length must stay even.
     */
    private static final Object[] LOCALE_EXCLUDE = {
        // it
        "it", EXCLUDE_it
    };

    static {
        for (int i = 0; i < LOCALE_EXCLUDE.length; i += 2) {
            mLocaleToExcludeMap.put((String) LOCALE_EXCLUDE[i], (String[]) LOCALE_EXCLUDE[i + 1]);
        }
    }

    public static boolean isExclude(final String locale, final String text) {
        if(TextUtils.isEmpty(locale) || TextUtils.isEmpty(text)){
            return false;
        }

        // The lookup needs an exact key: "it" matches, while "it_IT" finds nothing and returns
        // false.
        final String[] excludeTexts = mLocaleToExcludeMap.get(locale);
        if (excludeTexts == null) {
            return false;
        }
        for (int i = 0; i < excludeTexts.length; i++) {
            if (text.equals(excludeTexts[i])) {
                return true;
            }
        }
        return false;
    }
}
