/*
 * Exposes the file name that XmlPreference maps to the app's default shared preferences.
 */
package com.baidu;

public final class PreferenceDefaults {
    private static final String defaultFileName = "default";

    public static final String getDefaultFileName() {
        return defaultFileName;
    }
}
