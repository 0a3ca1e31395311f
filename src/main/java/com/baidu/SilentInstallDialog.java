/*
 * Shows a non-cancelable wait dialog while a skin installs silently. A local hide broadcast calls
 * finish, and clean dismisses the dialog and unregisters the receiver.
 */
package com.baidu;

import android.support.v4.content.LocalBroadcastManager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.input_heisha.R;

/**
 * 静默安装皮肤时显示的等待弹框
 */
public class SilentInstallDialog extends BaseDialog {
    private ProgressDialog progressDialog;
    private HideProgressReceiver hideReceiver;

    public SilentInstallDialog(Context context) {
        super(context);
        LocalBroadcastManager ac = LocalBroadcastManager.getInstance(context);
        //接收通知，取消显示弹框
        hideReceiver = new HideProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.input.silent.install.ACTION_HIDE_SILENT_PROGRESS");
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        ac.registerReceiver(hideReceiver, intentFilter);
        showDialog();
    }

    private void showDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.wait_silent_install_theme));
        // Not cancelable, so only the hide broadcast or clean removes the dialog.
        progressDialog.setCancelable(false);
        DialogHelper.showDialog(progressDialog);
    }

    @Override
    public void clean() {
        super.clean();
        // Dismisses only a dialog that is still showing. The receiver is unregistered in either
        // case.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        LocalBroadcastManager ac = LocalBroadcastManager.getInstance(context);
        ac.unregisterReceiver(hideReceiver);
    }

    class HideProgressReceiver extends BroadcastReceiver
    {
        private HideProgressReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Checks the action again, even though the filter already matches only this one.
            if (intent.getAction().equals("com.baidu.input.silent.install.ACTION_HIDE_SILENT_PROGRESS"))
            {
                finish();
            }
        }
    }

}
