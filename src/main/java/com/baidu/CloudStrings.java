/*
 * Holds a process-wide cache of resource strings and arrays in public static fields. initResources
 * fills each cached value only while it is null, so later calls reuse what is loaded. defaultLabel
 * and darkSkinName are re-read on every call, and SkinResources.loadArrays runs every time.
 * reloadResources refreshes the other classes' arrays that were already loaded, nulls most local
 * caches and calls initResources again to reload them. The remaining helpers read this cache, move
 * server URIs onto the configured base address, fill a '#' placeholder or delegate to
 * SkinResources. Callers see null in any field until initResources has filled it.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.input.ImeApplicationLike;
import com.baidu.input_heisha.R;

import java.util.Locale;

public class CloudStrings {

    public static String[] sysFiles = null;

    public static String[] extraInfos = null;

    public static String[] urlPreviews = null;

    public static String[] iptFiles = null;

    public static String waitingText = null;

    public static String[] keymapNames = null;

    public static String[] simpleKeymapNames = null;

    public static String[] symList = null;

    public static String logoConfig = null;

    public static String defaultLabel = null;

    public static String[] hardSymbols = null;

    public static String[] infos = null;

    public static String[] uris = null;

    public static String[] apList = null;

    public static String darkSkinName = null;

    /**
     * Shortcut-key hint lines shown on the keyboard: [0] a general hint, [1]/[2] those of the 26-key
     * and 9-key pinyin keyboards, [3]/[4] those of the stroke keyboard.
     */
    public static String[] CLOUD_KEY_STRINGS = null;

    /** The "vtype" of the word-update block sent in the server config request. */
    public static int wduVType = 0;

    public static String[] getUrlTests(Resources resources) {
        return resources.getStringArray(R.array.url_test);
    }

    /**
     * paramBoolean controls whether infos is loaded, and getInfoWithWaiting and FeatureFlags read
     * infos. infos comes from the application context's resources rather than the passed context,
     * after localeLanguage is set if missing.
     */
    public static final void initResources(Context context, boolean paramBoolean) {
        Resources resources = context.getResources();
        if (iptFiles == null) {
            iptFiles = resources.getStringArray(R.array.IPTFILES);
        }
        if (sysFiles == null) {
            sysFiles = resources.getStringArray(R.array.SYSFILES);
        }
        if (uris == null) {
            uris = getUris(resources);
        }
        if (urlPreviews == null) {
            urlPreviews = getUrlPreviews(resources);
        }
        if (CLOUD_KEY_STRINGS == null) {
            CLOUD_KEY_STRINGS = resources.getStringArray(R.array.cloud_key_strings);
        }
        if (paramBoolean && infos == null) {
            if (AppContext.localeLanguage == null) {
                AppContext.localeLanguage = AppContext.normalizeLanguage(Locale.getDefault().getLanguage());
            }
            infos = AppContext.getAppContext().getResources().getStringArray(R.array.infos);
        }
        if (keymapNames == null) {
            keymapNames = resources.getStringArray(R.array.keymapnames);
        }
        if (simpleKeymapNames == null) {
            simpleKeymapNames = resources.getStringArray(R.array.simple_keymapnames);
        }
        SkinResources.loadArrays(resources);
        defaultLabel = resources.getString(R.string.label_def);
        darkSkinName = resources.getString(R.string.dark_skin_name);
        if (waitingText == null) {
            waitingText = resources.getString(R.string.waiting);
        }
        if (symList == null) {
            symList = resources.getStringArray(R.array.SYM_LIST);
        }
        if (logoConfig == null) {
            logoConfig = resources.getString(R.string.logo_config);
        }
    }

    /**
     * The first entry is the server's base address; in every entry under it the setting
     * ime.server.url (ImeApplicationLike.getBaseUrl) takes its place.
     */
    public static String[] getUris(Resources resources) {
        String[] uris = resources.getStringArray(R.array.uri);
        String fixed = uris[0];
        String base = ImeApplicationLike.getBaseUrl().get();
        for (int i = 0; i < uris.length; i++) {
            // Entries that do not start with the first entry keep their text. For example, with
            // first entry "A" and entry "A/x", the result is base + "/x". The first entry itself
            // becomes just base.
            if (uris[i].startsWith(fixed)) {
                uris[i] = base + uris[i].substring(fixed.length());
            }
        }
        return uris;
    }

    public static String[] getUrlPreviews(Resources resources) {
        return resources.getStringArray(R.array.url_preview);
    }

    /**
     * Loads the "hardsym" list on first use and returns key unchanged if it cannot be loaded.
     * Otherwise it returns the first entry that starts with key, minus that entry's first two
     * characters, or key if no entry matches.
     */
    public static final String lookupHardSymbol(String key) {
        if (hardSymbols == null) {
            hardSymbols = AssetInstaller.loadStringList(AppContext.getAppContext(), "hardsym");
        }
        if (hardSymbols == null) {
            hardSymbols = AssetInstaller.loadStringList(AppContext.getAppContext(), "hardsym");
            if (hardSymbols == null) {
                return key;
            }
        }
        int length = hardSymbols.length;
        for (byte i = 0; i < length; ++i) {
            if (hardSymbols[i].startsWith(key)) {
                return hardSymbols[i].substring(2);
            }
        }
        return key;
    }

    /**
     * Only the first '#' is replaced. For example, "Page #" with 3 gives "Page 3", and text
     * without '#' is returned as is.
     */
    public static final String fillHashPlaceholder(String paramString, int paramInt) {
        if (paramString == null) {
            return null;
        }
        int indexOf = paramString.indexOf('#');
        if (indexOf >= 0) {
            StringBuffer stringBuffer = new StringBuffer(paramString);
            stringBuffer.deleteCharAt(indexOf);
            stringBuffer.insert(indexOf, paramInt);
            return stringBuffer.toString();
        }
        return paramString;
    }

    public static final String formatWithByte(String paramString, byte paramByte) {
        return SkinResources.appendExt(paramString, paramByte);
    }

    /**
     * The search starts at index 1, so 0 is the result when no extension matches.
     */
    public static final byte findSuffixIndex(String paramString) {
        for (byte b = 1; b < SkinResources.extArray.length; b++) {
            if (paramString.endsWith(SkinResources.extArray[b])) {
                return b;
            }
        }
        return 0;
    }

    /**
     * infos must already be loaded by initResources(..., true), and paramByte must index into it.
     */
    public static final String getInfoWithWaiting(byte paramByte) {
        return infos[paramByte] + "\n" + waitingText;
    }

    public static final String transformText(String paramString, boolean paramBoolean) {
        return SkinResources.withPathPrefix(paramString, paramBoolean);
    }

    public static final String buildLayoutText(byte paramByte, float paramFloat, boolean paramBoolean) {
        return SkinResources.buildPathPrefix(paramByte, paramFloat, paramBoolean);
    }

    /**
     * EmojiInitializer, KeyMapSkin, AnimatedGuide and hardSymbols arrays are reloaded only if
     * already loaded. simpleKeymapNames, urlPreviews, CLOUD_KEY_STRINGS and logoConfig are not
     * cleared here, so initResources keeps their earlier values.
     */
    public static final void reloadResources(Context context) {
        if (EmojiInitializer.extraParams != null) {
            EmojiInitializer.extraParams = AppContext.getAppContext().getResources().getStringArray(R.array.ap);
        }
        if (KeyMapSkin.labelStrings != null) {
            KeyMapSkin.labelStrings = AppContext.getAppContext().getResources().getStringArray(R.array.fkey);
        }
        if (hardSymbols != null) {
            hardSymbols = AssetInstaller.loadStringList(context, "hardsym");
        }
        if (AnimatedGuide.hints != null) {
            AnimatedGuide.hints = AppContext.getAppContext().getResources().getStringArray(R.array.hints);
        }
        WordMenuDialog.releaseContext();
        SkinResources.clearArrays();
        iptFiles = null;
        sysFiles = null;
        uris = null;
        infos = null;
        defaultLabel = null;
        waitingText = null;
        keymapNames = null;
        symList = null;
        apList = null;
        initResources(context, true);
    }
}
