/*
 * Reads and writes string, int, boolean and long settings in a store named
 * "simeji_multi_preference", and keeps a per-install user id there. On every call, each accessor
 * picks its path: the provider's DPreference when sIsMain is true and PreferenceProvider.instance
 * is non-null, else DPreference's static helpers with the caller's context. getUserId builds on
 * the string accessors. It takes the stored id, falls back to the ExternalStrageUtil copy, then
 * generates a new one. It writes the result to both places and caches it in sUid.
 */
package com.baidu.simeji.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.CommomApplication;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.util.ProcessUtils;
import com.baidu.simeji.dpreference.DPreference;
import com.baidu.PreferenceProvider;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 多进程共享的配置读写，主进程在 PreferenceProvider 可用时直接通过它访问
 */
public class SimejiMultiProcessPreference {
    public static String PREFERENCE_NAME = "MultiProcessPreference_new";
    /**
     * Whole-string match of five uppercase hex groups of lengths 8-4-4-4-12, 36 characters in all.
     * Lowercase hex is rejected, so "0123abcd-…" fails while "0123ABCD-…" can pass.
     */
    private static final String REGEX_USER_ID = "^[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}$";

    /**
     * Computed once when the class loads; every getter and setter tests it, together with
     * PreferenceProvider.instance, to choose its path.
     */
    public static boolean sIsMain = ProcessUtils.isProcess(CommomApplication.instance, null);
    /**
     * Holds sixteen characters, 0-9 then A-F. rand indexes it with nextInt(16), which is always
     * 0..15. Because the letters are uppercase, generated ids satisfy REGEX_USER_ID.
     */
    private static final char[] DAT_ID = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Caches the id per process after the first getUserId call. Later changes to the stored key
     * are not seen here.
     */
    private static String sUid;

    /**
     * The method is synchronized on the class, so concurrent first calls in one process run the
     * lookup one at a time and the later ones return sUid.
     */
    public static synchronized String getUserId(Context context) {
        if (!TextUtils.isEmpty(sUid)) {
            return sUid;
        }
        String uid = getStringPreference(context, PreferencesConstants.KEY_SIMEJI_USER_ID, getStringPreference(context, PreferencesConstants.KEY_SIMEJI_USER_ID, null));
        // An id that is missing or malformed is replaced. The order is the stored value, then the
        // external-storage copy, then a newly generated id.
        if (TextUtils.isEmpty(uid) || !checkUserId(uid)) {
            uid = ExternalStrageUtil.readUid(context);
            if (TextUtils.isEmpty(uid) || !checkUserId(uid)) {
                uid = generateUserId();
            }
            // Both saves run only when the stored id was unusable. They write the chosen id back
            // to the store and to external storage so the next lookup finds a valid value.
            saveStringPreference(context, PreferencesConstants.KEY_SIMEJI_USER_ID, uid);
            ExternalStrageUtil.writeUid(context, uid);
        }
        sUid = uid;
        return uid == null ? "" : uid;
    }

    /**
     * This is only called after an isEmpty check, so uid is non-null here. matches() requires the
     * whole string to fit, not just a part of it.
     */
    private static boolean checkUserId(String uid) {
        Pattern pattern = Pattern.compile(REGEX_USER_ID);
        Matcher matcher = pattern.matcher(uid);
        return matcher.matches();
    }

    /**
     * Joins 8, 4, 4, 4 and 12 random hex digits with dashes into 36 characters. For example, it
     * produces a string shaped like "3F0A91C2-7B1E-…", which always passes checkUserId.
     */
    public static String generateUserId() {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        builder.append(rand(random, 8));
        builder.append("-");
        builder.append(rand(random, 4));
        builder.append("-");
        builder.append(rand(random, 4));
        builder.append("-");
        builder.append(rand(random, 4));
        builder.append("-");
        builder.append(rand(random, 12));
        return builder.toString();
    }

    /**
     * Appends count characters drawn from DAT_ID. For count 4 with draws 10, 3, 15, 0, it returns
     * "A3F0".
     */
    private static String rand(Random random, int count) {
        StringBuilder builder = new StringBuilder();
        int r = 0;
        for (int i = 0; i < count; i++) {
            r = random.nextInt(16);
            builder.append(DAT_ID[r]);
        }
        return builder.toString();
    }

    /**
     * A null or empty key returns defaultV without touching either store.
     */
    public static String getStringPreference(Context context, String key, String defaultV) {
        if (TextUtils.isEmpty(key)) {
            return defaultV;
        }
        String value = null;
        if (sIsMain && (PreferenceProvider.instance != null)) {
            value = PreferenceProvider.instance.getDPreference("simeji_multi_preference").getPrefString(key, defaultV);
        } else {
            value = DPreference.getPrefString(context, "simeji_multi_preference", key, defaultV);
        }
        return value;
    }

    /**
     * Unlike the getters, the save methods do not check the key and pass it through as given.
     */
    public static void saveStringPreference(Context context, String key, String v) {
        if (sIsMain && PreferenceProvider.instance != null) {
            PreferenceProvider.instance.getDPreference("simeji_multi_preference").setPrefString(key, v);
        } else {
            DPreference.setPrefString(context, "simeji_multi_preference", key, v);
        }
    }

    /**
     * Uses the same key check and path choice as getStringPreference. The initial -1 is replaced
     * on both branches.
     */
    public static int getIntPreference(Context context, String key, int defaultV) {
        if (TextUtils.isEmpty(key)) {
            return defaultV;
        }
        int value = -1;
        if (sIsMain && PreferenceProvider.instance != null) {
            value = PreferenceProvider.instance.getDPreference("simeji_multi_preference").getPrefInt(key, defaultV);
        } else {
            value = DPreference.getPrefInt(context, "simeji_multi_preference", key, defaultV);
        }
        return value;
    }

    public static void saveIntPreference(Context context, String key, int v) {
        if (sIsMain && PreferenceProvider.instance != null) {
            PreferenceProvider.instance.getDPreference("simeji_multi_preference").setPrefInt(key, v);
        } else {
            DPreference.setPrefInt(context, "simeji_multi_preference", key, v);
        }
    }

    /**
     * The key check and path choice are the same as in the other getters. An empty key yields
     * defaultV.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultV) {
        if (TextUtils.isEmpty(key)) {
            return defaultV;
        }
        boolean value = false;
        if (sIsMain && PreferenceProvider.instance != null) {
            value = PreferenceProvider.instance.getDPreference("simeji_multi_preference").getPrefBoolean(key, defaultV);
        } else {
            value = DPreference.getPrefBoolean(context, "simeji_multi_preference", key, defaultV);
        }
        return value;
    }

    public static void saveBooleanPreference(Context context, String key, boolean v) {
        if (sIsMain && PreferenceProvider.instance != null) {
            PreferenceProvider.instance.getDPreference("simeji_multi_preference").setPrefBoolean(key, v);
        } else {
            DPreference.setPrefBoolean(context, "simeji_multi_preference", key, v);
        }
    }

    /**
     * The key check and path choice are the same as in the other getters. An empty key yields
     * defaultV.
     */
    public static long getLongPreference(Context context, String key, long defaultV) {
        if (TextUtils.isEmpty(key)) {
            return defaultV;
        }

        long value = 0;
        if (sIsMain && PreferenceProvider.instance != null) {
            value = PreferenceProvider.instance.getDPreference("simeji_multi_preference").getPrefLong(key, defaultV);
        } else {
            value = DPreference.getPrefLong(context, "simeji_multi_preference", key, defaultV);
        }
        return value;
    }

    /**
     * Writes through the same path the getters read from, so in one process a saved value is read
     * back via the same DPreference route.
     */
    public static void saveLongPreference(Context context, String key, long v) {
        if (sIsMain && PreferenceProvider.instance != null) {
            PreferenceProvider.instance.getDPreference("simeji_multi_preference").setPrefLong(key, v);
        }else{
            DPreference.setPrefLong(context, "simeji_multi_preference", key, v);
        }
    }
}
