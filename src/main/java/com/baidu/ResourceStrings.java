package com.baidu;

import android.content.Context;

/**
 * The program's string tables under the name some callers use: the very tables of
 * {@link CloudStrings} (file names, information texts, addresses, keymap names, symbols, loaded by
 * initResources), plus the hard-keyboard tips.
 */
public final class ResourceStrings extends CloudStrings {

    /** Tips shown for a hardware keyboard; loaded by the service when one is attached. */
    public static String[] hardTips;

    private ResourceStrings() {
    }

    /** Loads every table again, for a changed language. */
    public static void reload(Context context) {
        hardTips = null;
        reloadResources(context);
    }

    /** The information text of the number, followed by the waiting line. */
    public static String getText(byte index) {
        return getInfoWithWaiting(index);
    }
}
