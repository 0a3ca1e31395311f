package com.baidu;

/**
 * The app's display name, set once at start-up for code that has no resources at hand.
 */
public final class AppNameHelper {
    private static String appName;

    private AppNameHelper() {
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static String getAppName() {
        return appName;
    }
}
