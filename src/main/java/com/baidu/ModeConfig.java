package com.baidu;

import android.content.Context;

/**
 * The user mode chosen on the mode page (0 classic, 1 acg, 2 plain). It is kept in the app's
 * preferences so it survives restarts.
 */
public final class ModeConfig {
    private static final String PREFS = "mode_config";
    private static final String KEY_MODE = "user_mode";

    public static int mode = load();

    private ModeConfig() {
    }

    private static int load() {
        Context context = InputCoreManager.getApplication();
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_MODE, 0);
    }

    public static void setMode(Context context, int newMode) {
        mode = newMode;
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_MODE, newMode).apply();
        }
    }
}
