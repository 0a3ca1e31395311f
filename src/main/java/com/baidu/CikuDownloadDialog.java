/*
 * Shows a progress dialog while a ContactImportTask runs, then replaces it with a result alert.
 * The task reports through onProgressUpdate, which only records a state. run later turns that
 * state into the success or failure alert.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;

import com.baidu.input_heisha.R;

public class CikuDownloadDialog extends ProgressAlertTask {
    /**
     * @param ctx the Context.
     */
    public CikuDownloadDialog(Context ctx) {
        super(ctx);
        buildProgress((byte) 51, ResourceStrings.getText((byte) 21));
        task = new ContactImportTask(this, (byte) 1,
                ctx, true);
        task.start();
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        switch (state) {
        case 26:
            dismissProgress(true);
            // Setting state 1 sends later run calls to the default branch instead of building this
            // alert again.
            state = 1;
            buildAlert((byte) 51, messages[60], 0, 0,
                    R.string.bt_confirm);
            break;
        case 27:
            dismissProgress(true);
            state = 1;
            buildAlert((byte) 51, messages[61], 0, 0,
                    R.string.bt_confirm);
            break;
        default:
            super.run();
        }
    }

    @Override
    protected void onProgressUpdate(int type, int state) {
        // Only type 1 updates matter: a positive state becomes 26, and zero or a negative state
        // becomes 27.
        if (type == 1) {
            if (state > 0) {
                this.state = 26;
            } else {
                this.state = 27;
            }
        }
    }

    @Override
    protected void finish() {
        super.finish();
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.float_right_in,
                    R.anim.float_right_out);
        }
    }
}
