/*
 * Asks the user to confirm an account switch and, on confirmation, logs the current account out
 * and opens the account screen for a result. show stores the context and request code in fields
 * and posts message 1 to a handler on the application's main looper, so the dialog is always built
 * and shown on the main thread. The handler's buttons read those same fields later. A second show
 * before the first message is handled overwrites them.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input_heisha.ImeAccountActivity;
import com.baidu.input_heisha.R;

public class AccountBindDialog {
    private Context context;
    /**
     * Bound to the application's main looper, so show can be called from any thread; only message
     * 1 is acted on.
     */
    private Handler mHandler = new Handler(InputCoreManager.getApplication().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The created dialog is also stored in InputCoreManager.dialog, replacing any
                // dialog stored there before.
                InputCoreManager.dialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(ResourceStrings.infos[109])
                        .setPositiveButton(R.string.bt_confirm, (d, w) -> {
                            onConfirm(d, w);
                        })
                        .setNegativeButton(R.string.bt_cancel, (d, w) -> {
                            onCancel(d, w);
                        })
                        .create();
                InputCoreManager.dialog.show();
            }
        }

        private void onCancel(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        // Logout runs before the account screen is launched, and it runs even when the context
        // turns out not to be an ImeSubConfigActivity.
        private void onConfirm(DialogInterface dialog, int which) {
            AccountManager.getInstance().logout2();
            startAccountActivity(context, requestCode);
        }
    };

    private String title;
    private int requestCode;
    public AccountBindDialog(String title) {
        this.title = title;
    }

    /**
     * Context and requestCode must be set before the message is posted, because the handler reads
     * them when it builds the dialog.
     */
    public void show(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    // 启动绑定账号的Activity
    private void startAccountActivity(Context context, int request) {
        // Only an ImeSubConfigActivity can launch the screen; any other context makes confirm a
        // logout only.
        if (!(context instanceof ImeSubConfigActivity)) {
            return;
        }
        ImeSubConfigActivity imeSubConfigActivity = (ImeSubConfigActivity) context;
        // The flag on the activity is set before the activity is started for a result with the
        // caller's request code.
        imeSubConfigActivity.startingAccountActivity = true;
        Intent intent = new Intent();
        intent.setClass(context, ImeAccountActivity.class);
        imeSubConfigActivity.startActivityForResult(intent, request);
    }
}
