/*
 * Holds one input subtype: a locale string, a mode, an id, two flags and a comma-separated
 * extra-value string. Equality and hashing use only the locale, so two subtypes with the same
 * locale match each other in maps and lists. Extra values are parsed into a key-to-value map on
 * the first lookup, and every query method reuses that map.
 */
package com.baidu.facemoji.subtype;

import com.baidu.facemoji.common.Logger;
import com.baidu.facemoji.input.common.LocaleUtils;

import java.util.HashMap;
import java.util.Locale;

public class Subtype {
    private static final String TAG = "Subtype";
    private static final String EXTRA_VALUE_PAIR_SEPARATOR = ",";
    private static final String EXTRA_VALUE_KEY_VALUE_SEPARATOR = "=";

    public String mLocale;
    public String mMode;
    public String mSubtypeExtraValue;
    public int mId;
    public boolean mIsAuxiliary;
    public boolean mOverridesImplicitlyEnabledSubtype;

    /**
     * Filled once by getExtraValueHashMap and never rebuilt, so changes to mSubtypeExtraValue
     * after the first lookup are not seen. It is volatile so the unlocked null check sees a fully
     * built map.
     */
    private volatile HashMap<String, String> mExtraValueHashMapCache;

    protected Subtype(String locale, String mode, String extraValue,
                      boolean isAuxiliary, boolean overridesImplicitlyEnabledSubtype, int subtupeId) {
        mId = subtupeId;
        mLocale = locale;
        mSubtypeExtraValue = extraValue;
        mMode = mode;
        mIsAuxiliary = isAuxiliary;
        mOverridesImplicitlyEnabledSubtype = overridesImplicitlyEnabledSubtype;
    }

    public String getLocaleValue() {
        return mLocale;
    }

    public Locale getLocale() {
        return LocaleUtils.constructLocaleFromString(mLocale);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Subtype that = (Subtype) o;
        // Only the locale is compared; mode, extra value, id and flags are ignored, so
        // SubtypeManager's containsValue checks match any subtype with the same locale.
        return mLocale != null ? mLocale.equals(that.mLocale) : that.mLocale == null;
    }

    @Override
    public int hashCode() {
        return mLocale != null ? mLocale.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Multi-lingual subtype: " + mLocale;
    }

    public boolean isAsciiCapable() {
        final HashMap<String, String> hashMap = getExtraValueHashMap();
        return hashMap.containsKey("AsciiCapable");
    }

    public String getCombiningRulesExtraValue() {
        return getExtraValueOf("ComposingProcessor");
    }

    public boolean containsExtraValueKey(final String key) {
        return getExtraValueHashMap().containsKey(key);
    }

    public String getExtraValueOf(final String key) {
        return getExtraValueHashMap().get(key);
    }

    /**
     * Uses double-checked lazy parsing that splits on ',' and then on '='. A key with no '=' maps
     * to null, so containsKey still reports it, which isAsciiCapable depends on. For example,
     * "KeyboardLayoutSet=qwerty,AsciiCapable" gives {KeyboardLayoutSet=qwerty, AsciiCapable=null}.
     * mSubtypeExtraValue must be non-null by the first call.
     */
    private HashMap<String, String> getExtraValueHashMap() {
        if (mExtraValueHashMapCache == null) {
            synchronized (this) {
                if (mExtraValueHashMapCache == null) {
                    final HashMap<String, String> map = new HashMap<>();
                    final String[] pairs = mSubtypeExtraValue.split(EXTRA_VALUE_PAIR_SEPARATOR);
                    for (String pair : pairs) {
                        final String[] strs = pair.split(EXTRA_VALUE_KEY_VALUE_SEPARATOR);
                        if (strs.length == 1) {
                            map.put(strs[0], null);
                        } else if (strs.length > 1) {
                            // For "a=b=c" only a warning is logged and "b" is kept. "a=" splits to
                            // one part because split drops trailing empty strings, so a maps to
                            // null.
                            if (strs.length > 2) {
                                Logger.w(TAG, "ExtraValue has two or more '='s");
                            }
                            map.put(strs[0], strs[1]);
                        }
                    }
                    mExtraValueHashMapCache = map;
                }
            }
        }
        return mExtraValueHashMapCache;
    }
}
