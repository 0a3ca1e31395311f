package com.baidu;

import android.content.Context;

/**
 * Sends the usage (event) log while the input method is the default one and log upload is not
 * turned off.
 */
public class LogTask implements TimedTask.TaskProvider {
    private final Context appContext;

    public LogTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public TimedTask createTask() {
        return new ConfigGuideTask(appContext);
    }

    @Override
    public boolean isEnabled() {
        return AppContext.coreSettings != null && AppContext.coreSettings.getFlag(2439)
                && AppContext.isDefaultImeSelected(appContext) && !AppContext.logUploadDisabled;
    }
}
