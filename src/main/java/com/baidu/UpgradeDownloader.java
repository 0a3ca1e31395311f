/*
 * Downloads an application package, optionally downloads and imports a second file, and then
 * installs the package. The constructor diverts the main download to a buffer path beside the
 * final path, and installApk later copies the buffer to the final path before starting the
 * installer. start launches the main task under id 51. onStateChange chains the second task under
 * id 68 on the same notification, and toUI finishes the chain after the import. downloadTask and
 * patchTask are created in start, which must therefore run before any callback.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input_heisha.R;

import java.io.File;

public class UpgradeDownloader implements DialogInterface.OnClickListener,
        DownloadItem.StateListener, TaskProgressCallback, NotificationTask.CancelDialogCallback {
    private BatchDownloadRequest.FileInfo request;
    private BatchDownloadRequest.FileInfo bufferRequest;
    private String finalPath;
    private NotificationTask downloadTask;
    private NotificationTask activeTask;
    private NotificationTask patchTask;
    private Context mContext;

    public UpgradeDownloader(BatchDownloadRequest.FileInfo request,
                             BatchDownloadRequest.FileInfo upgradeRequest,
                             Context context) {
        this.request = request;
        // The caller's FileInfo is changed in place: for a path "/a/app.apk" the download goes to
        // "/a/app.apk_autodown_buffer", while finalPath keeps "/a/app.apk".
        finalPath = this.request.path;
        this.request.path = finalPath + "_autodown_buffer";
        this.bufferRequest = upgradeRequest;
        mContext = context.getApplicationContext();
    }

    public void start() {
        DownloadItem t = TaskRegistry.getTask(51);
        if (t != null && !(t instanceof BatchDownloadRequest)) {
            t.cancel();
            t = null;
        }

        downloadTask = new NotificationTask(t != null ? t : new BatchDownloadRequest().setup(request));
        downloadTask.setStateListener((DownloadItem.StateListener) this);
        patchTask = new NotificationTask(new BatchDownloadRequest().setup(bufferRequest));
        patchTask.setStateListener((DownloadItem.StateListener) this);

        // When the second file can run, one progress bar is shared: the main download fills 0 to
        // 80 and the second file 80 to 100.
        if (patchTask.isAvailable()) {
            downloadTask.setProgressRange(0, 80);
            patchTask.setProgressRange(80, 100);
        }

        downloadTask.bindNotification(mContext, 51, null,
                mContext.getString(R.string.download) + mContext.getString(R.string.app_name));
        downloadTask.setDialogCallback((NotificationTask.CancelDialogCallback) this);
        downloadTask.startTask(51);
    }

    @Override
    public void toUI(int type, int result) {
        if (type == 2) {
            if (result == 1) {
                // ensureLoaded runs before cancelMatching so the store's entries are present to
                // match against.
                NotificationStore.getInstance().ensureLoaded();
                NotificationStore.getInstance().cancelMatching(11, 0, null);
            }
            // The second file is deleted whatever the import result was.
            File file = new File(bufferRequest.path);
            if (file.exists()) {
                file.delete();
            }
            downloadTask.updateNotification(3, "", new Intent(), NotificationTask.IntentType.ACTIVITY);
            installApk((((BatchDownloadRequest) downloadTask.getInnerTask()).getFileInfo()).path);
        }
    }

    @Override
    public void onStateChange(DownloadItem item, int state) {
        switch (state) {
            case 3:
                if (item == downloadTask) {
                    if (item.isSuccess()) {
                        EmojiInstaller.recordDownload(((BatchDownloadRequest) downloadTask
                                .getInnerTask()).getFileInfo().recordKey);
                        // The second task is skipped when a task with id 68 is already registered,
                        // and the package is then installed at once.
                        if (patchTask.isAvailable()
                              && !TaskRegistry.hasTask(68)) {
                            downloadTask.setSuppressEnd(true);
                            // The second task reuses the main task's notification object under id
                            // 51, so both downloads appear in one notification.
                            patchTask.bindNotification(mContext,
                                    51, downloadTask
                                            .getNotification(),
                                    mContext.getString(R.string.download)
                                            + mContext.getString(R.string.ciku_biword));
                            patchTask.setDialogCallback((NotificationTask.CancelDialogCallback) this);
                            patchTask.startTask(68);
                        } else {
                            installApk((((BatchDownloadRequest) downloadTask.getInnerTask()).getFileInfo()).path);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ImeSubConfigActivity.class);
                        intent.putExtra("settype", (byte) 6);
                        intent.putExtra("title", mContext.getString(R.string.app_name));
                        downloadTask.setContentIntent(intent, NotificationTask.IntentType.ACTIVITY);
                        if (item.getErrorCode() == 2) {
                            TaskRegistry.deferTask(mContext, item);
                        }
                    }
                } else if (item == patchTask) {
                    patchTask.setSuppressEnd(true);
                    // On success this object is passed to DictImportTask as its callback, and toUI
                    // with type 2 later installs the package; on failure the package is installed
                    // without the import.
                    if (item.isSuccess()) {
                        new DictImportTask(this, 2, 8, bufferRequest.path, mContext).start();
                    } else {
                        installApk((((BatchDownloadRequest) downloadTask.getInnerTask()).getFileInfo()).path);
                    }
                }
                break;
        }
    }

    private void installApk(String filePath) {
        File copyFile = new File(filePath);
        // The buffer file is deleted after copying, so a later call finds nothing and returns;
        // reaching installApk from more than one path starts the installer at most once.
        if (!copyFile.exists())
            return;
        File apkFile = new File(finalPath);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        UpdateNotiHelper.copyFile(copyFile, apkFile,mContext);
        copyFile.delete();
        // The copy to finalPath happens even when canInstall is false; only the installer launch
        // is skipped.
        if (!EmojiInstaller.canInstall())
            return;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activeTask.cancel();
                // Cancelling the second download still installs the package already fetched, while
                // cancelling the main download installs nothing here.
                if (activeTask == patchTask) {
                    installApk((((BatchDownloadRequest) downloadTask.getInnerTask()).getFileInfo()).path);
                }
                break;
        }
    }

    @Override
    public void onCreateCancelDialog(NotificationTask task,
            DialogBuilder builder) {
        activeTask = task;
        if (task == downloadTask) {
            builder.setMessage(mContext.getString(R.string.installer_cancel_downloading), this);
        } else if (task == patchTask) {
            builder.setMessage(mContext.getString(R.string.ime_upgraded), this);
        }
    }
}
