package com.baidu.input.cocomodule.settings;

import android.content.res.Resources;

/**
 * GlobalSettingsModule implements this by forwarding each call to its observer.
 */
public interface ISettings {
    Resources getResources();

    boolean isHardwareAccelerated();

    void loadHomePackages();
}
