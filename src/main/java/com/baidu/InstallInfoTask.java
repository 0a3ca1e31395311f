/*
 * Marks install info ready, starts the install load with itself as callback, then clears the
 * "installinfo" and "isinstalled" preferences. The single awaited step is released by toUI, or by
 * the catch block if doRun throws.
 */
package com.baidu;

import android.content.Context;

public class InstallInfoTask extends CountdownTask implements UiCallback {

    public InstallInfoTask(Context context) {
        super(context);
    }

    @Override
    protected void doRun() {
        try {
            AppPrefs.installInfoReady = true;
            GuideLoader.loadInstall(this);
            AppPrefs.setBoolean(appContext, "installinfo", false);
            AppPrefs.setBoolean(appContext, "isinstalled", false);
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
        releaseWait(); // 由 toUI 回调释放
    }
}
