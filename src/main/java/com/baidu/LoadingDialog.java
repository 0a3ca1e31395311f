/*
 * Holds at most one indeterminate progress dialog. show dismisses any earlier dialog before
 * building a new one, and dismiss does nothing when none is held.
 */
package com.baidu;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A modal "please wait" dialog with a message; one at a time.
 */
public class LoadingDialog {
    private ProgressDialog dialog;

    @SuppressWarnings("deprecation")
    public void show(Activity activity, String message) {
        // A dialog cannot be attached to a missing or finishing activity's window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // Back presses and outside taps won't close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
