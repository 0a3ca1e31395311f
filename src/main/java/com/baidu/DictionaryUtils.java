/*
 * Static helpers for dictionary file paths, locale tests and ordered insertion positions, plus
 * switching the handwriting service from a core flag. indexOfLocale and indexOfSubtype both rank
 * entries by SubtypeTreeBuilder.typeIndex to find where a new item belongs in a list already kept
 * in that order.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.facemoji.subtype.Subtype;

import java.util.List;

public class DictionaryUtils {
    public static String getDictionaryPath(String locale) {
        // The locale is appended directly after the directory, giving one file path per locale.
        return PathManager.getInstance().getPrivateConfigPath("facemoji/dict/") + locale;
    }

    public static String getLanguageConfigPath() {
        return PathManager.getInstance().getPrivateConfigPath("language_config");
    }

    public static boolean isHandwriting(InputType subtype) {
        // Exact match against three fixed locale strings; a null locale throws on the first equals
        // call.
        return subtype.getLocale().equals("手写") || subtype.getLocale().equals("五笔") || subtype.getLocale().equals("笔画");
    }

    public static boolean isChinese(InputLanguage lang) {
        if (!hasLocale(lang)) {
            return false;
        }
        // Only the lowercase prefix is checked, so any locale starting with zh, such as zh_TW,
        // counts; null or empty locales return false first.
        return lang.getLocale().toLowerCase().startsWith("zh");
    }

    public static boolean isTibetan(InputLanguage lang) {
        if (!hasLocale(lang)) {
            return false;
        }
        return lang.getLocale().toLowerCase().startsWith("bo");
    }

    public static boolean isTibetanSubtype(Subtype subtype) {
        if (!hasLocaleValue(subtype)) {
            return false;
        }
        return subtype.getLocaleValue().toLowerCase().startsWith("bo");
    }

    private static boolean hasLocale(InputLanguage lang) {
        return lang != null && !TextUtils.isEmpty(lang.getLocale());
    }

    private static boolean hasLocaleValue(Subtype subtype) {
        return subtype != null && !TextUtils.isEmpty(subtype.getLocaleValue());
    }

    /**
     * Returns the insertion index that keeps locales ordered by typeIndex: the first position
     * holding an unranked locale or one ranked at or after the target, else the list size. With
     * ranks a=0, b=1, c=2, inserting b into [a, c] returns 1, and into [a] also 1 through the
     * last-element rule. A null list, empty or unranked target, or empty list gives -1.
     */
    public static int indexOfLocale(List<String> locales, String locale) {
        if (locales == null || TextUtils.isEmpty(locale)) {
            return -1;
        }
        if (!SubtypeTreeBuilder.typeIndex.containsKey(locale)) {
            return -1;
        }
        int orderIndex = SubtypeTreeBuilder.typeIndex.get(locale).intValue();
        for (int i = 0; i < locales.size(); i++) {
            if (!SubtypeTreeBuilder.typeIndex.containsKey(locales.get(i))) {
                return i;
            }
            if (SubtypeTreeBuilder.typeIndex.get(locales.get(i)).intValue() >= orderIndex) {
                return i;
            }
            if (i == locales.size() - 1) {
                return i + 1;
            }
        }
        return -1;
    }

    public static int indexOfSubtype(List<? extends InputType> subtypes, InputType subtype) {
        if (subtypes == null || subtype == null) {
            return -1;
        }
        if (!SubtypeTreeBuilder.isChinese(subtype.getLanguage())) {
            return -1;
        }
        // Unlike indexOfLocale, the target's locale is not checked against typeIndex, so an
        // unranked Chinese subtype throws on unboxing; an empty list still returns -1.
        int orderIndex = SubtypeTreeBuilder.typeIndex.get(subtype.getLocale()).intValue();
        for (int i = 0; i < subtypes.size(); i++) {
            if (!SubtypeTreeBuilder.typeIndex.containsKey(subtypes.get(i).getLocale())) {
                return i;
            }
            if (SubtypeTreeBuilder.typeIndex.get(subtypes.get(i).getLocale()).intValue() >= orderIndex) {
                return i;
            }
            if (i == subtypes.size() - 1) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Acts only when the core is available; any exception, including from the flag read, is
     * swallowed and leaves the service as it was.
     */
    public static void refreshHandwritingFlag() {
        try {
            if (AppContext.isCoreAvailable()) {
                if (AppContext.coreSettings.isFlagSet(2439)) {
                    HandwritingService.enable();
                } else {
                    HandwritingService.disable();
                }
            }
        } catch (Exception e) {
        }
    }

    public static boolean isExcludedLocale(String locale) {
        // A null or empty MODE_NAMES excludes nothing; otherwise a null locale throws on equals.
        if (DictionaryConfig.MODE_NAMES == null || DictionaryConfig.MODE_NAMES.length == 0) {
            return false;
        }
        for (String mode : DictionaryConfig.MODE_NAMES) {
            if (locale.equals(mode)) {
                return true;
            }
        }
        return false;
    }

    public static InputLanguage getChineseLocale() {
        return ComponentRegistry.getInstance().getLanguage("zh");
    }
}
