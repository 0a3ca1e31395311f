/*
 * Starts the pause upload and an immediate logcat report, then registers this task as the report's
 * result listener. execute waits for two releases from onSuccess or onFailure, or for five
 * seconds.
 */
package com.baidu;

import android.content.Context;

public class RegistrationTask extends CountdownTask implements ResultListener {

    public RegistrationTask(Context context) {
        super(context);
    }

    @Override
    protected void doRun() {
        new PauseUploader().upload(appContext, this);
        PluginRegistry.get(LogcatSxReporter.class).uploadNow(true);
        PluginRegistry.get(LogcatSxReporter.class).setResultListener(this);
    }

    @Override
    protected int getStepCount() {
        return 2;  // 两个上传器，CountDownLatch 需要 2 次 countDown
    }

    @Override
    public void onSuccess() {
        releaseWait();
    }

    @Override
    public void onFailure() {
        releaseWait();
    }
}
