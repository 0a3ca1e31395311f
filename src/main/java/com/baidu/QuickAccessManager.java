package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The floating quick-access entry of the input method: whether the user turned it on (off until
 * then). Kept in the app's "quick_access" preferences.
 */
public class QuickAccessManager {
    private static final QuickAccessManager instance = new QuickAccessManager();

    private QuickAccessManager() {
    }

    public static QuickAccessManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        SharedPreferences prefs = AppContext.getApplication()
                .getSharedPreferences("quick_access", Context.MODE_PRIVATE);
        return prefs.getBoolean("enabled", false);
    }
}
