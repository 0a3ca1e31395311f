// Stand-in for the Tinker hot-patch framework (not served by any registry): the default
// ApplicationLike; the Application creates one and hands it onCreate, onBaseContextAttached,
// onTerminate, onLowMemory, onTrimMemory and onConfigurationChanged.
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Intent;

public class DefaultApplicationLike extends ApplicationLike {
    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }
}
