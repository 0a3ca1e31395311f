/*
 * Loads shortcut guide data and blocks the task thread until the loader calls back through toUI,
 * or five seconds pass, using a one-step latch.
 */
package com.baidu;

import android.content.Context;

public class ShortcutInfoTask extends CountdownTask implements UiCallback {

    public ShortcutInfoTask(Context context) {
        super(context);
    }

    @Override
    protected void doRun() {
        try {
            AppPrefs.shortcutInfoReady = true;
            GuideLoader.loadShortcut(this);
            AppPrefs.setBoolean(appContext, "shortcutinfo", false);
        } catch (Exception e) {
            releaseWait();  // 出错也要释放，防止卡死
        }
    }

    @Override
    protected int getStepCount() {
        return 1;
    }

    /**
     * Any callback type releases the wait, and the results are ignored.
     */
    @Override
    public final void toUI(int type, String[] results) {
        releaseWait(); // 由 toUI 回调释放
    }
}
