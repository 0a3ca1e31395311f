/*
 * Downloads one package file under task id 153, shows its progress in a notification, and opens
 * the system package installer when the download succeeds. start wraps a download task in a
 * NotificationTask and registers this object as its state listener and cancel-dialog callback.
 * That task is either a BatchDownloadRequest already registered under the id or a new one built
 * from the given FileInfo. onCreateCancelDialog records the task the dialog belongs to, so onClick
 * can cancel it. toUI with type 2 can first write guide preferences from string resources and then
 * installs.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input_heisha.R;

import java.io.File;

public class DownloadInstallListener implements DialogInterface.OnClickListener,
        DownloadItem.StateListener, TaskProgressCallback, NotificationTask.CancelDialogCallback {
    private BatchDownloadRequest.FileInfo request;
    private NotificationTask downloadTask;
    private NotificationTask activeTask;
    private Context mContext;

    public DownloadInstallListener(BatchDownloadRequest.FileInfo request, Context context) {
        this.request = request;
        mContext = context.getApplicationContext();
    }

    public void start() {
        DownloadItem t = TaskRegistry.getTask(153);
        // A task of another type under the same id is cancelled and replaced; a
        // BatchDownloadRequest that is already registered is reused instead of starting a second
        // download.
        if (t != null && !(t instanceof BatchDownloadRequest)) {
            t.cancel();
            t = null;
        }

        downloadTask = new NotificationTask(t != null ? t : new BatchDownloadRequest().setup(request));
        downloadTask.setStateListener((DownloadItem.StateListener) this);
        downloadTask.bindNotification(mContext, 153, null,
                mContext.getString(R.string.download) + mContext.getString(R.string.app_name));
        downloadTask.setDialogCallback((NotificationTask.CancelDialogCallback) this);
        downloadTask.startTask(153);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activeTask.cancel();
                break;
        }
    }

    @Override
    public void onCreateCancelDialog(NotificationTask task,
            DialogBuilder builder) {
        activeTask = task;
        // Only the download task gets the confirmation message, but activeTask is updated for any
        // task.
        if (task == downloadTask) {
            builder.setMessage(mContext.getString(R.string.installer_cancel_downloading), this);
        }
    }

    @Override
    public void onStateChange(DownloadItem item, int state) {
        switch (state) {
            // State 3 is the only state handled, and it is the one in which the item is asked for
            // isSuccess and getErrorCode.
            case 3:
                if (item == downloadTask) {
                    if (item.isSuccess()) {
                        // The path is read from the inner task rather than from request, because a
                        // reused task carries its own FileInfo.
                        installApk((((BatchDownloadRequest) downloadTask.getInnerTask()).getFileInfo()).path);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ImeSubConfigActivity.class);
                        // On failure a tap on the notification opens the settings activity with
                        // settype 6; error code 2 also hands the item to TaskRegistry.deferTask.
                        intent.putExtra("settype", (byte) 6);
                        intent.putExtra("title", mContext.getString(R.string.app_name));
                        downloadTask.setContentIntent(intent, NotificationTask.IntentType.ACTIVITY);
                        if (item.getErrorCode() == 2) {
                            TaskRegistry.deferTask(mContext, item);
                        }
                    }
                }
                break;
        }
    }

    private void installApk(String filePath) {
        File apkfile = new File(filePath);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(apkfile),
                "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void toUI(int type, int result) {
        if (type == 2) {
            // Boolean.parseBoolean yields true only for "true" in any letter case. Long.parseLong
            // throws NumberFormatException if period or rperiod is not a plain integer, and then
            // nothing is committed.
            if (result == 1) {
                SharedPreferences pref = GuideSwitchUtil.getGuidePrefs(mContext);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("title1", mContext.getApplicationContext().getString(R.string.title1));
                editor.putString("text1", mContext.getApplicationContext().getString(R.string.text1));
                editor.putString("title2", mContext.getApplicationContext().getString(R.string.title2));
                editor.putString("text2", mContext.getApplicationContext().getString(R.string.text2));
                editor.putBoolean("switching", Boolean.parseBoolean(mContext.getApplicationContext().getString(R.string.switching)));
                editor.putBoolean("dload", Boolean.parseBoolean(mContext.getApplicationContext().getString(R.string.dload)));
                editor.putLong("period", Long.parseLong(mContext.getApplicationContext().getString(R.string.period)));
                editor.putLong("rperiod", Long.parseLong(mContext.getApplicationContext().getString(R.string.rperiod)));
                editor.putBoolean("is_now", Boolean.parseBoolean(mContext.getApplicationContext().getString(R.string.is_now)));
                editor.putBoolean("switchguide", Boolean.parseBoolean(mContext.getString(R.string.switchguide)));
                editor.commit();
            }
            // With any result the notification is moved to state 3 with an empty label and an
            // empty intent before the installer is opened.
            downloadTask.updateNotification(3, "", new Intent(), NotificationTask.IntentType.ACTIVITY);
            installApk((((BatchDownloadRequest) downloadTask.getInnerTask()).getFileInfo()).path);
        }
    }
}
