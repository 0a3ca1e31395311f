/*
 * Asks the user to confirm a reset, with the text taken from CloudStrings.infos at index
 * confirmType + 52 (for example, type 1 reads index 53). On confirm it swaps the alert for a
 * progress dialog without cancel and runs ResetDataTask.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input_heisha.R;

/**
 * 确认对话框代理类，确认后执行重置。
 */
public class ConfirmDialog extends BaseDialog {
    private int confirmType;

    public ConfirmDialog(Context context, byte cfm, String notice) {
    	super(context);
        this.context = context;
        confirmType = cfm;
        showAlert(notice, CloudStrings.infos[confirmType + 53 - 1], null,
                R.string.bt_yes, R.string.bt_no, 0);
    }

    @Override
    protected void onProgressUpdate(int stepResult, int step) {
        // The task's progress callback closes everything and clears the reset state and the
        // in-progress flag.
        dismissProgress(false);
        finish();
        RecentTimeStore.reset();
        DeviceFlags.resetInProgress = false;
    }

    @Override
    protected boolean shouldFinish(int cmd) {
        dismissAlert();
        showCancel = false;
        buildProgress(messages[40], CloudStrings.infos[27]);
        new ResetDataTask(this, context, confirmType).start();
        // Returning false keeps the proxy alive until the task reports back.
        return false;
    }

}
