package com.baidu;

/**
 * Keeps the server's switch for touch-to-search ("acs_switch" of the server config) in the
 * preferences, so it survives a restart.
 */
public class ResourceTextProvider {

    private static final String KEY_ACS_SWITCH = "acs_switch";
    private static final ResourceTextProvider INSTANCE = new ResourceTextProvider();

    private ResourceTextProvider() {
    }

    public static ResourceTextProvider getInstance() {
        return INSTANCE;
    }

    public void setAcsSwitch(boolean on) {
        PrefsHolder.prefs.putBoolean(KEY_ACS_SWITCH, on).apply();
    }
}
