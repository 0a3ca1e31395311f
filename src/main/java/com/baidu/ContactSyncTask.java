/*
 * If the contacts switch is off, the task makes one prompt attempt and continues only if that
 * turns it on. It then starts a DeviceInfoRequest with itself as the callback. toUI parses the
 * first returned string as update info and sets flag 1710 when parsing succeeds.
 */
package com.baidu;

import android.content.Context;

public final class ContactSyncTask extends BackgroundTask implements UiCallback {

    private Context appContext;
    
    public ContactSyncTask(Context context) {
        // No listener is given, so a failure inside run reports nothing.
        super(null, (byte)0);
        appContext = context.getApplicationContext();
    }

    @Override
    protected final void execute() {
        // 联系人开关未打开时先处理一次，仍未打开则直接返回
        if (!InputCoreManager.coreSettings.getFlag(2439))
        {
            InputCoreManager.checkAndShowPrompt(appContext);
            if (!InputCoreManager.coreSettings.getFlag(2439)) {
                return;
            }
        }
        
        new DeviceInfoRequest(0, 1, this).start();
    }
    

    @Override
    public final void toUI(int result, String[] v) {
        if (v != null && v.length != 0) {
            AppUpdateDialog.UpdateInfo updateInfo = new AppUpdateDialog.UpdateInfo();
            if (updateInfo.parse(v[0])) {
                InputCoreManager.coreSettings.setFlag(1710, true);
            }
        }
    }
}
