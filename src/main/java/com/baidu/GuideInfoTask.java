/*
 * Sets the guide-ready flag, starts the guide load with itself as callback and clears the
 * "guiderinfo" preference. execute waits until toUI arrives or the catch block in doRun releases
 * the single step.
 */
package com.baidu;

import android.content.Context;

public class GuideInfoTask extends CountdownTask implements UiCallback {

    public GuideInfoTask(Context context) {
        super(context);
    }

    @Override
    protected void doRun() {
        try {
            AppPrefs.guideInfoReady = true;
            GuideLoader.loadGuide(this);
            AppPrefs.setBoolean(appContext, "guiderinfo", false);
        } catch (Exception e) {
            releaseWait();  // 出错也要释放，防止卡死
        }
    }

    @Override
    protected int getStepCount() {
        return 1;
    }

    @Override
    public final void toUI(int i, String[] results) {
        releaseWait(); // 通过 toUI 回调释放
    }
}
