package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;

/** Device identifier kept for request parameters. */
public final class MiscUtils {
    private static final String PREFS = "misc_ids";
    private static final String KEY_ID = "identifier";

    private MiscUtils() {
    }

    /**
     * The stored device identifier; with {@code create} a missing one is made from the device id
     * (or the generated seed) and stored. Empty when none is stored and none is made.
     */
    public static String getIdentifier(Context context, boolean create) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, "");
        if (id.length() == 0 && create) {
            id = EmojiInitializer.getDeviceIdentifier(context);
            if (id != null) {
                sp.edit().putString(KEY_ID, id).apply();
            } else {
                id = "";
            }
        }
        return id;
    }

    /** The hardware (MAC) address; apps can't read it on current Android, so null. */
    public static String getMcValue(Context context, boolean refresh) {
        return null;
    }
}
