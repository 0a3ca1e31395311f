/*
 * Starts crash and exception log uploads, plus a crash log upload when core flag 1821 is set and
 * an AR log upload when the AR switch is on; every upload reports to this listener. Each success
 * or failure callback releases one of three awaited steps, and execute returns once three arrive
 * or the five-second wait ends.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.aremotion.framework.ARApi;

public class GuideRegistrationTask extends CountdownTask implements ResultListener {

    public GuideRegistrationTask(Context context) {
        super(context);
    }

    @Override
    protected void doRun() {
        CrashReporter.uploadCrashes(this);

        CrashLogger.uploadExceptionLog(this);

        if (AppContext.coreSettings.getFlag(1821)) {
            CrashLogUploader uploader = new CrashLogUploader();
            uploader.upload(appContext, this);
        }

        // AR 开关开启时才执行
        if (ARApi.isSwitchOn(AppContext.getApplication())) {
            ArLogUploadTask arUpload = new ArLogUploadTask();
            arUpload.upload(appContext, this);
        }
    }

    @Override
    protected int getStepCount() {
        return 3;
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
