/*
 * Runs a dictionary update task while showing a progress dialog, then shows a result dialog. The
 * constructor calls startSync, which starts a CikuUpdateTask once and shows the progress dialog.
 * The task reports through progressListener, which posts message 1 to mHandler. The handler swaps
 * the progress dialog for a result dialog whose text depends on SyncTask.syncCount. Closing the
 * result dialog goes to this task through the dismiss listener.
 */
package com.baidu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

public class SyncDialog extends ProgressAlertTask {
    private AlertDialog resultDialog;
    private ProgressDialog progressDialog;
    private CikuUpdateTask syncTask;
    /**
     * The callback may run off the UI thread, so it only packs the result into a message and
     * leaves all dialog work to mHandler.
     */
    private TaskProgressCallback progressListener = new TaskProgressCallback() {
        @Override
        public void toUI(int status, int result) {
            Message m = mHandler.obtainMessage();
            m.what = 1;
            m.arg1 = result;
            mHandler.sendMessage(m);
        }
    };

    private final void dismissResultDialog() {
        // cancel the previous dialog.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        // The field is reset even when the dialog was not showing, so each new dialog starts from
        // null.
        resultDialog = null;
    }

    private final void showResultDialog() {
        if (null == context) {
            return;
        }
        dismissResultDialog();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        String msg = "";
        // A count of 0 shows the error text; otherwise the count fills login_end, so 12 synced
        // items puts 12 in the message.
        if (SyncTask.syncCount == 0) {
            msg = context.getResources().getString(R.string.login_error);
        } else {
            msg = context.getResources().getString(R.string.login_end,
                    SyncTask.syncCount);
        }
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.bt_confirm, null);

        // Creating and showing the dialog is posted through handler, and this task is set as the
        // dismiss listener, so closing the result reaches the task.
        handler.post(new Runnable() {
			@Override
			public void run() {
				resultDialog = builder.create();
				resultDialog.setOnDismissListener(SyncDialog.this);
				DialogHelper.showDialog(resultDialog);
			}
		});
    }

    private final void dismissProgressDialog() {
        // cancel the previous dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Built without a Looper, this Handler runs messages on the thread that constructs the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // Any task result closes the progress dialog and shows the result dialog.
                if (msg.what == 1) {
                    dismissProgressDialog();
                    showResultDialog();
                }
            } else {
                // A null message only closes the progress dialog and shows no result.
                dismissProgressDialog();
            }
        }
    };

    private final void showProgressDialog(String progressMsg) {
        dismissProgressDialog();
        // An empty message still dismisses the old dialog but shows no new one.
        if (!TextUtils.isEmpty(progressMsg)) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setMessage(progressMsg);
            // The progress dialog cannot be cancelled, so it stays up until the task result
            // arrives.
            progressDialog.setCancelable(false);
            DialogHelper.showDialog(progressDialog);
        }
    }

    private void startSync() {
        // The null check starts at most one task per dialog, while the progress dialog is shown
        // again on every call.
        if (null == syncTask) {
            syncTask = new CikuUpdateTask(context, progressListener);
            syncTask.start();
        }
        if (null != context) {
            showProgressDialog(context.getResources().getString(
                    R.string.syn_netciku_doing));
        }
    }

    /**
     * @param ctx the Context.
     */
    public SyncDialog(Context ctx) {
        super(ctx);

        startSync();
    }
}
