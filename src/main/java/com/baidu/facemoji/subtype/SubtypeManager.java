/*
 * Keeps process-wide static state for keyboard subtypes: the supported subtypes parsed from a
 * profile, the user's enabled locales and the keyboard layout chosen for each locale. Most public
 * methods first call initLocked, which loads that state once from the parser, SharedPreferences
 * and string-array resources. The enabled list is ordered so that its last element is the current
 * subtype. The switch methods rotate that list, save it as a comma-separated string and post
 * SubtypeChangeEvent on EventBus. Layout choices live in a locale-to-layout map that is saved as
 * "locale:layout" pairs in the same preference file.
 */
package com.baidu.facemoji.subtype;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.baidu.facemoji.common.Logger;
import com.baidu.facemoji.input.R;
import com.baidu.HandwritingService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

public class SubtypeManager {
    private static final String TAG = "SubtypeManager" ;
    private static final String KEYBOARD_MODE = "keyboard";
    /**
     * Subtype parses this into KeyboardLayoutSet=qwerty plus three keys with null values, so the
     * dummy reports isAsciiCapable as true.
     */
    private static final String EXTRA_VALUE_OF_DUMMY_NO_LANGUAGE_SUBTYPE = "KeyboardLayoutSet=qwerty,AsciiCapable,EnabledWhenDefaultIsNotAsciiCapable,EmojiCapable";
    private static final int SUBTYPE_ID_OF_DUMMY_NO_LANGUAGE_SUBTYPE = 0xDDE0BFD3;

    public static final String PROFILE_ENABLE_SUBTYPE = "profile_enable_subtype";
    public static final String KEY_ENABLE_SUBTYPE = "key_enable_subtype";
    public static final String KEY_SUBTYPE_ENABLE_LAYOUT = "key_subtype_enable_layout";
    public static final String KEY_SUBTYPE_DOWNLOAD_FINISH = "key_subtype_download_finish";

    private static volatile boolean mInitialized;
    private static final Object mInitializeLock = new Object();

    /**
     * A "dummy" subtype, used as fallback when no enabled subtype is found.
     */
    public static final String NO_LANGUAGE = "en";
    private static final Subtype NO_LANGUAGE_SUBTYPE = new Subtype(NO_LANGUAGE,
            KEYBOARD_MODE,
            EXTRA_VALUE_OF_DUMMY_NO_LANGUAGE_SUBTYPE, false,
            false, SUBTYPE_ID_OF_DUMMY_NO_LANGUAGE_SUBTYPE);

    public static final String QWERTY = "qwerty";

    /**
     * Supported subtypes keyed by locale string, filled by SubtypeParser in initLocked. The
     * containsValue checks below match on locale only, through Subtype.equals.
     */
    private static final Map<String, Subtype> mLocaleSubtypeMap = new HashMap<>();
    private static final Map<String, String> mLocaleDisplayNameMap = new HashMap<>();
    /**
     * Maps an old layout name to its new name, read as pairs from layout_set_update_map and
     * applied only when stored layouts are loaded.
     */
    private static final Map<String, String> mLayoutCacheNewMap = new HashMap<>();
    /**
     * Maps each locale to a comma-separated list of supported layouts; the first entry serves as
     * the default layout.
     */
    private static final Map<String, String> mLocaleSupportedLayoutMap = new HashMap<>();
    /**
     * Maps each locale to the layout that was chosen or defaulted for it; saved under
     * KEY_SUBTYPE_ENABLE_LAYOUT.
     */
    private static final Map<String, String> mLocaleEnableLayoutMap = new HashMap<>();
    /**
     * Enabled locales in rotation order: the last element is current, index 0 is previous and
     * index size-2 is next. Saved under KEY_ENABLE_SUBTYPE.
     */
    private static final List<String> mEnableLocaleList = new ArrayList<>();
    private static final String LANGUAGE_EN = Locale.ENGLISH.getLanguage();


    /**
     * The flag is set after loading, so no caller sees it before the state is ready. The lookups
     * below read the map directly, because getSubtypeByLocale() would call initLocked() again.
     */
    private static void initLocked() {
        // Returns early without taking the lock once loaded; the check is repeated inside the lock
        // so that two first callers load only once.
        if (mInitialized) {
            return;
        }

        synchronized (mInitializeLock) {
            if (mInitialized) {
                return;
            }
            Context context = HandwritingService.sContext;

            {
                SubtypeParser parser = new SubtypeParser(context);
                parser.parseSubtypeProfile(mLocaleSubtypeMap);
            }

            {
                SharedPreferences preferences = context.getSharedPreferences(PROFILE_ENABLE_SUBTYPE, Context.MODE_PRIVATE);
                String enableLanguageString = preferences.getString(KEY_ENABLE_SUBTYPE, null);
                String enableLayoutString = preferences.getString(KEY_SUBTYPE_ENABLE_LAYOUT, null);

                // With no stored list, one is built from the device locale and saved at once.
                // Examples: fr_FR with its own entry gives "en_US,fr_FR"; fr_CA with only an "fr"
                // entry gives "en_US,fr"; en_GB with an entry gives "en_GB"; an unsupported locale
                // gives "en_US". The device locale goes last, so it becomes current.
                if (TextUtils.isEmpty(enableLanguageString)) {
                    Locale defaultLocale = Locale.getDefault();
                    StringBuffer langList = new StringBuffer();

                    if (mLocaleSubtypeMap.get(defaultLocale.toString()) != null) {
                        if (!LANGUAGE_EN.equals(defaultLocale.getLanguage())) {
                            langList.append("en_US");
                        }

                        if (langList.length() > 0) {
                            langList.append(",");
                        }

                        langList.append(defaultLocale.toString());
                    } else if (mLocaleSubtypeMap.get(defaultLocale.getLanguage()) != null) {
                        if (!LANGUAGE_EN.equals(defaultLocale.getLanguage())) {
                            langList.append("en_US");
                        }

                        if (langList.length() > 0) {
                            langList.append(",");
                        }

                        langList.append(defaultLocale.getLanguage());
                    } else {
                        langList.append("en_US");
                    }

                    enableLanguageString = langList.toString();
                    preferences.edit().putString(KEY_ENABLE_SUBTYPE, enableLanguageString).apply();
                }

                String[] locales = enableLanguageString.split(",");
                Collections.addAll(mEnableLocaleList, locales);

                Resources resources = context.getResources();
                String[] maps = resources.getStringArray(R.array.layout_set_update_map);
                // Each resource array here is read as alternating key/value items; the bound i + 1
                // < length skips a trailing unpaired item.
                for (int i = 0; i + 1 < maps.length; i += 2) {
                    String oldName = maps[i];
                    String newName = maps[i + 1];
                    mLayoutCacheNewMap.put(oldName, newName);
                }

                // Stored as "locale:layout,...". Each layout is passed through the update map, so
                // stored "fr:old" with the pair old→new loads as fr→new.
                if (!TextUtils.isEmpty(enableLayoutString)) {
                    String[] localeAndLayout = enableLayoutString.split(",");
                    for (String s : localeAndLayout) {
                        String[] temp = s.split(":");
                        String layout = mLayoutCacheNewMap.containsKey(temp[1]) ? mLayoutCacheNewMap.get(temp[1]) : temp[1];
                        mLocaleEnableLayoutMap.put(temp[0], layout);
                    }
                }

                String[] localeDisplayName = resources.getStringArray(R.array.locale_to_display_name_map);
                for (int i = 0; i + 1 < localeDisplayName.length; i += 2) {
                    String key = localeDisplayName[i];
                    String value = localeDisplayName[i + 1];
                    mLocaleDisplayNameMap.put(key, value);
                }

                String[] localeKeyboards = resources.getStringArray(R.array.locale_to_keyboard_layout_set_map);
                for (int i = 0; i + 1 < localeKeyboards.length; i += 2) {
                    String locale = localeKeyboards[i];
                    String layout = localeKeyboards[i + 1];
                    mLocaleSupportedLayoutMap.put(locale, layout);
                }
            }
            mInitialized = true;
        }
    }

    public static Subtype getNoLanguageSubtype() {
        return NO_LANGUAGE_SUBTYPE;
    }

    /**
     * Returns the last enabled locale's subtype. Falls back to NO_LANGUAGE_SUBTYPE when the list
     * is empty or its last locale has no supported subtype.
     */
    public static Subtype getCurrentSubtype() {
        initLocked();

        Subtype subtype = null;
        if (mEnableLocaleList.size() > 0) {
            subtype = getSubtypeByLocale(mEnableLocaleList.get(mEnableLocaleList.size() - 1));
        }

        if (subtype == null) {
            subtype = NO_LANGUAGE_SUBTYPE;
        }

        return subtype;
    }

    /**
     * Chooses a layout in this order: a stored or earlier chosen layout, then "qwerty" for plain
     * "en", then the first supported layout. That first layout is cached and saved, so later calls
     * return it from the first branch; for example, supported "a,b" yields "a".
     */
    public static String getKeyboardLayoutName(@Nonnull Subtype subtype) {
        initLocked();

        if (subtype == null) {
            throw new RuntimeException("Subtype can not be null.");
        }

        if (mLocaleEnableLayoutMap.containsKey(subtype.getLocaleValue())) {
            return mLocaleEnableLayoutMap.get(subtype.getLocaleValue());
        }

        if ("en".equals(subtype.getLocaleValue())) {
            return "qwerty";
        }

        String layouts = mLocaleSupportedLayoutMap.get(subtype.getLocaleValue());
        String[] layoutList = layouts.split(",");
        mLocaleEnableLayoutMap.put(subtype.getLocaleValue(), layoutList[0]);
        saveSubtypeLayout();

        return layoutList[0];
    }

    public static String getKeyboardLayoutIndexName(Subtype subtype) {
        String layout = getKeyboardLayoutName(subtype);

        return layout.toLowerCase();
    }

    /**
     * containsValue compares locales, so any Subtype with a supported locale passes, not just the
     * stored instance. Other locales read "No Language", and so does the dummy unless "en" is
     * supported. Returns null when the locale has no display-name entry.
     */
    public static String getDisplayName(Subtype subtype) {
        initLocked();

        if (!mLocaleSubtypeMap.containsValue(subtype)) {
            return "No Language";
        }

        return mLocaleDisplayNameMap.get(subtype.getLocaleValue());
    }

    /**
     * Order follows HashMap iteration, not the profile or enabled order; each call builds a new
     * list.
     */
    public static List<Subtype> getAllSubtypes() {
        initLocked();

        List<Subtype> allSubtype = new ArrayList<>();
        for (Map.Entry<String, Subtype> subtypeEntry : mLocaleSubtypeMap.entrySet()) {
            allSubtype.add(subtypeEntry.getValue());
        }

        return allSubtype;
    }

    /**
     * Returned in stored order, so the current subtype is last; locales with no supported subtype
     * are skipped.
     */
    public static List<Subtype> getEnableSubtypes() {
        initLocked();

        List<Subtype> enableSubtypes = new ArrayList<>();
        for (String string : mEnableLocaleList) {
            Subtype subtype = getSubtypeByLocale(string);
            if (subtype != null) {
                enableSubtypes.add(subtype);
            }
        }

        return enableSubtypes;
    }

    public static boolean isSubtypeEnabled(Subtype subtype) {
        return mEnableLocaleList.contains(subtype.getLocaleValue());
    }

    /**
     * The map check matches by locale, but the key is then found by reference (==). Only the
     * instance held in the map, such as one from getSubtypeByLocale or getAllSubtypes, is switched
     * to; an equal copy returns false.
     */
    public static boolean switch2Subtype(Subtype subtype) {
        initLocked();

        if (!mLocaleSubtypeMap.containsValue(subtype)) {
            Logger.e(TAG, "The subtype is not in the supported subtype list : " + subtype);
            return false;
        }

        String locale = null;
        for (Map.Entry<String, Subtype> entry : mLocaleSubtypeMap.entrySet()) {
            if (subtype == entry.getValue()) {
                locale = entry.getKey();
                break;
            }
        }

        if (locale != null) {
            //将要添加的subtype放到list的尾部。
            mEnableLocaleList.remove(locale);
            mEnableLocaleList.add(locale);

            saveEnableSubtype();

            postChangedEvent();

            return true;
        }

        return false;
    }

    /**
     * Returns the subtype that switch2NextSubtype would make current: the second-to-last locale.
     * This is null if that locale is unsupported; with one locale or none, it is the current
     * subtype.
     */
    public static Subtype getNextSubtype() {
        initLocked();

        Subtype nextSubtype = null;
        if (mEnableLocaleList.size() > 1) {
            nextSubtype = getSubtypeByLocale(mEnableLocaleList.get(mEnableLocaleList.size() - 2));
        } else {
            nextSubtype = getCurrentSubtype();
        }

        return nextSubtype;
    }

    /**
     * Rotates the current locale to the front. Example: [a, b, c] with c current becomes [c, a,
     * b], making b current, which matches getNextSubtype.
     */
    public static boolean switch2NextSubtype() {
        initLocked();

        String locale = mEnableLocaleList.isEmpty() ? null : mEnableLocaleList.get(mEnableLocaleList.size() - 1);
        if (locale != null) {
            //将当前的subtype放到list的头部。
            mEnableLocaleList.remove(locale);
            mEnableLocaleList.add(0, locale);

            saveEnableSubtype();

            postChangedEvent();

            return true;
        }

        return false;
    }

    /**
     * The previous subtype is at index 0, the locale that switch2PrevSubtype moves to the end;
     * falls back to the dummy.
     */
    public static Subtype getPrevSubtype() {
        initLocked();

        Subtype prevSubtype = null;
        if (mEnableLocaleList.size() > 0) {
            prevSubtype = getSubtypeByLocale(mEnableLocaleList.get(0));
        }

        if (prevSubtype == null) {
            prevSubtype = NO_LANGUAGE_SUBTYPE;
        }

        return prevSubtype;
    }

    /**
     * Moves the first locale to the end: [a, b, c] becomes [b, c, a], so a is current. Calling
     * switch2NextSubtype and then this method restores the original list.
     */
    public static boolean switch2PrevSubtype() {
        initLocked();

        String locale = mEnableLocaleList.isEmpty() ? null : mEnableLocaleList.get(0);
        if (locale != null) {
            //将要添加的subtype放到list的尾部。
            mEnableLocaleList.remove(locale);
            mEnableLocaleList.add(locale);

            saveEnableSubtype();

            postChangedEvent();

            return true;
        }

        return false;
    }

    /**
     * Throws for an unsupported locale rather than returning false. No change event is posted,
     * even if the current locale was removed. If the list becomes empty, saveEnableSubtype writes
     * nothing, so the stored list keeps its previous value.
     */
    public static boolean disableSubtype(Subtype subtype) {
        initLocked();
        if (!mLocaleSubtypeMap.containsValue(subtype)) {
            throw new RuntimeException("This locale of subtype is not in subtype supported list.");
        }

        if (mEnableLocaleList.remove(subtype.getLocaleValue())) {
            saveEnableSubtype();
            return true;
        }

        return false;
    }

    /**
     * A new locale goes to the front, so it is enabled without becoming current. An already
     * enabled locale returns true without changes, and no event is posted.
     */
    public static boolean enableSubtype(Subtype subtype) {
        initLocked();
        if (!mLocaleSubtypeMap.containsValue(subtype)) {
            return false;
        }

        if (mEnableLocaleList.contains(subtype.getLocaleValue())) {
            return true;
        }

        mEnableLocaleList.add(0, subtype.getLocaleValue());
        saveEnableSubtype();

        return true;
    }

    /**
     * Returns null for an unsupported subtype. This method reads the maps without calling
     * initLocked, so they must already be loaded.
     */
    public static String[] getLayoutsOfLocale(Subtype subtype) {
        if (!mLocaleSubtypeMap.containsValue(subtype)) {
            return null;
        }

        String layouts = mLocaleSupportedLayoutMap.get(subtype.getLocaleValue());

        return layouts.split(",");
    }

    /**
     * Accepts only a layout listed as supported for the locale, matched exactly and
     * case-sensitively. The event is posted only when subtype is the very instance that
     * getCurrentSubtype returns, so changing another locale's layout posts nothing.
     */
    public static boolean activeSubtypeLayout(Subtype subtype, String layout) {
        initLocked();

        if (!mLocaleSubtypeMap.containsValue(subtype)) {
            Logger.e(TAG, "This subtype is null so can not active any layout when call activeSubtypeLayout : " + subtype);
            return false;
        }

        String layouts = mLocaleSupportedLayoutMap.get(subtype.getLocaleValue());
        String[] layoutList = layouts.split(",");

        for (String s : layoutList) {
            if (s.equals(layout)) {
                mLocaleEnableLayoutMap.put(subtype.getLocaleValue(), layout);
                saveSubtypeLayout();

                if (subtype == getCurrentSubtype()) {
                    postChangedEvent();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Clears loaded state so that the next call reloads from the parser, preferences and
     * resources. mLayoutCacheNewMap is not cleared; its entries are overwritten on reload.
     */
    public static void reset() {
        mInitialized = false;
        mLocaleDisplayNameMap.clear();
        mLocaleSubtypeMap.clear();
        mLocaleEnableLayoutMap.clear();
        mLocaleSupportedLayoutMap.clear();
        mEnableLocaleList.clear();
    }

    public static Subtype getSubtypeByLocale(String locale) {
        initLocked();
        return mLocaleSubtypeMap.get(locale);
    }

    /**
     * Joins the list with ',' in order, so [en_US, fr] becomes "en_US,fr". An empty list is not
     * written, which leaves the stored value unchanged. apply() queues the write asynchronously.
     */
    private static void saveEnableSubtype() {
        if (mEnableLocaleList.size() == 0) {
            return;
        }

        Context context = HandwritingService.sContext;
        SharedPreferences preferences = context.getSharedPreferences(PROFILE_ENABLE_SUBTYPE, Context.MODE_PRIVATE);
        StringBuffer buffer = new StringBuffer();

        final int size = mEnableLocaleList.size();
        for (int i = 0; i < size; i++) {
            buffer.append(mEnableLocaleList.get(i));

            if (i != (size - 1)) {
                buffer.append(",");
            }
        }

        preferences.edit().putString(KEY_ENABLE_SUBTYPE, buffer.toString()).apply();
    }

    /**
     * Joins entries as "locale:layout" separated by ',' in HashMap iteration order, which is the
     * format initLocked parses back.
     */
    private static void saveSubtypeLayout() {
        if (mLocaleEnableLayoutMap.size() == 0) {
            return;
        }

        Context context = HandwritingService.sContext;
        SharedPreferences preferences = context.getSharedPreferences(PROFILE_ENABLE_SUBTYPE, Context.MODE_PRIVATE);
        StringBuffer buffer = new StringBuffer();

        Iterator<Map.Entry<String, String>> iterator = mLocaleEnableLayoutMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            buffer.append(entry.getKey() + ":" + entry.getValue());
            if (iterator.hasNext()) {
                buffer.append(",");
            }
        }

        preferences.edit().putString(KEY_SUBTYPE_ENABLE_LAYOUT, buffer.toString()).apply();
    }

    private static void postChangedEvent() {
        // Posted after the preference write has been queued with apply().
        // Posted on the bus LatinManager subscribes to.
        EventBus.getDefault().post(SubtypeChangeEvent.INSTANCE);
    }
}
