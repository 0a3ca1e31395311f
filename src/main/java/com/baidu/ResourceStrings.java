package com.baidu;

import android.content.Context;

import com.baidu.input_heisha.R;

/**
 * The program's string tables under the name some callers use: the very tables of
 * {@link CloudStrings} (file names, information texts, addresses, keymap names, symbols, loaded by
 * initResources), plus the hard-keyboard tips.
 */
public final class ResourceStrings extends CloudStrings {

    /** Tips shown for a hardware keyboard; loaded by the service when one is attached. */
    public static String[] hardTips;
    /** The name of the default skin (its label), read when the tables are first used. */
    public static String defaultSkinName;
    /** The information texts (R.array.infos) by number, read when the tables are first used. */
    public static String[] texts;

    static {
        Context app = AppContext.getApplication();
        if (app != null) {
            defaultSkinName = app.getString(R.string.label_def);
            texts = app.getResources().getStringArray(R.array.infos);
        }
    }

    private ResourceStrings() {
    }

    /** Loads every table again, for a changed language. */
    public static void reload(Context context) {
        hardTips = null;
        reloadResources(context);
        defaultSkinName = context.getString(R.string.label_def);
        texts = context.getResources().getStringArray(R.array.infos);
    }

    /** The information text of the number, followed by the waiting line. */
    public static String getText(byte index) {
        return getInfoWithWaiting(index);
    }
}
