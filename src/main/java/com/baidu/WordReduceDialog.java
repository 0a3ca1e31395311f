/*
 * Asks whether to reduce user words, then runs the reduction through the input core and shows the
 * outcome in a confirm-only alert.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input_heisha.R;

public class WordReduceDialog extends ProgressAlertTask {
    /**
     * @param ctx the Context.
     */
    public WordReduceDialog(Context ctx) {
        super(ctx);
        this.context = ctx;
        showAlert(ResourceStrings.infos[87], ResourceStrings.infos[88], null, R.string.bt_yes,
                R.string.bt_no, 0);
    }

    /**
     * @param buttonId MessageBox button id.
     * @return false.
     */
    @Override
    protected boolean shouldFinish(int buttonId) {
        // Any button id reaching here posts this task to run the reduction, and the method returns
        // false so the caller is not told to finish.
        handler.post(this);
        return false;
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        // Stays -1 when there is no input core, which leads to message 93.
        int result = -1;
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                result = InputCoreManager.inputCore.PlUsWordReduce(10);
                InputCoreManager.inputCore.PlFlush();
            }
        }
        dismissProgress(false);

        int messageId = 0;
        // Non-negative results map to message 89, -10201 to 90, and every other negative value to
        // 93.
        if (result >= 0) {
            messageId = 89;
        } else if (result == -10201) {
            messageId = 90;
        } else {
            messageId = 93;
        }

        showAlert(ResourceStrings.infos[87], ResourceStrings.infos[messageId], null, 0, 0,
                R.string.bt_confirm);
    }
}
