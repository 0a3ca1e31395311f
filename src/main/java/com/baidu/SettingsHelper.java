package com.baidu;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells which notification background the system shows: dark in night mode, white otherwise.
 * load() reads the current system setting; until it has run no style is set.
 */
public class SettingsHelper {

    private static SettingsHelper instance;

    private final Context context;
    private boolean styleSet;
    private boolean dark;

    private SettingsHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SettingsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsHelper(context);
        }
        return instance;
    }

    public void load() {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        dark = night == Configuration.UI_MODE_NIGHT_YES;
        styleSet = true;
    }

    public boolean isStyleSet() {
        return styleSet;
    }

    public boolean isWhiteStyle() {
        return !dark;
    }

    /** Loads the setting first when no style is set yet. */
    public boolean isDarkStyle() {
        if (!styleSet) {
            load();
        }
        return dark;
    }
}
