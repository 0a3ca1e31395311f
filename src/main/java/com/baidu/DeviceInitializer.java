package com.baidu;

import android.app.Application;

/**
 * Device set-up at process start: measures the screen, which the keyboard layout is built from.
 */
public final class DeviceInitializer {
    private DeviceInitializer() {
    }

    public static void init(Application application) {
        InputCoreManager.initScreen(application, application.getResources());
    }
}
