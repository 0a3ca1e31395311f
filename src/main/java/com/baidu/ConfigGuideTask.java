/*
 * Flushes the event log and, if a log file then exists, uploads system info with this task as
 * listener; otherwise it releases the single awaited step at once. Both upload outcomes set
 * AppContext.uploadFinished before releasing.
 */
package com.baidu;

import android.content.Context;

public class ConfigGuideTask extends CountdownTask implements ResultListener {

    public ConfigGuideTask(Context context) {
        super(context);
    }

    @Override
    protected void doRun() {
        EventLog.getInstance().flush(true, false);
        if (EventLog.getInstance().fileExists()) {
            SystemInfoUploadTask task = new SystemInfoUploadTask((byte) 0);
            task.upload(appContext, this);
        } else {
            releaseWait();  // 不需要上传时，直接标记完成
        }
    }

    @Override
    protected int getStepCount() {
        // One release is expected. It comes from onSuccess or onFailure after an upload, or
        // straight from doRun when there is nothing to upload.
        return 1;
    }

    @Override
    public void onSuccess() {
        AppContext.uploadFinished = true;
        releaseWait();
    }

    @Override
    public void onFailure() {
        AppContext.uploadFinished = true;
        releaseWait();
    }
}
