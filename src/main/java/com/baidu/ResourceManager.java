package com.baidu;

import android.app.Application;

/**
 * Loads the app's resource tables (engine file names, keymap names) at process start.
 */
public final class ResourceManager {
    private ResourceManager() {
    }

    public static void init(Application application) {
        CloudStrings.initResources(application, false);
    }
}
