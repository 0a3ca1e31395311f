/*
 * Downloads a package under the fixed task id 119 with a notification and, for types 0 to 3, opens
 * the finished APK for installation. start reuses a registered 119 task when it is a
 * BatchDownloadRequest; any other registered task is cancelled and the given item is downloaded.
 * The state listener reacts only to the completion of downloadTask. The cancel listener remembers
 * the task whose dialog it built, so its confirm button can cancel it.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input.network.task.NotificationTask;
import com.baidu.input_heisha.R;

import java.io.File;

public class PackageDownloader {

    private BatchDownloadRequest.DownloadItem request;
    private Context mContext;

    /**
     * Chooses what happens after the download: 0 to 3 open the installer, while any other value,
     * including the default -1, leaves the file in place.
     */
    private byte type = -1;
    private NotificationTask task;
    /**
     * Task started by start; the state listener compares against it to ignore completions of other
     * items.
     */
    private NotificationTask downloadTask;

    public PackageDownloader(Context context, BatchDownloadRequest.DownloadItem item, byte type) {
        request = item;
        this.type = type;
        // start reads strings through mContext, so it needs a non-null context here.
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    public void start() {
        DownloadItem item = TaskRegistry.getTask(119);
        // A registered task of another kind is cancelled so the id can be used again. A registered
        // BatchDownloadRequest is wrapped again rather than restarted, and its own item, not
        // request, then sets the path.
        if (item != null
                && !(item instanceof BatchDownloadRequest)) {
            item.cancel();
            item = null;
        }

        downloadTask = new NotificationTask(item == null ? new BatchDownloadRequest().withItem(request) : item);
        downloadTask.setStateListener(new DownloadItem.StateListener() {
            @Override
            public void onStateChange(DownloadItem downloadItem, int state) {
                switch (state) {
                    case 3: {
                        // Only this downloader's task counts. On failure, an item whose state is 2
                        // is deferred, and other failures are dropped.
                        if (downloadItem == downloadTask) {
                            if (downloadItem.isSuccess()) {
                                switch (type) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3: {
                                        // The inner item here is a BatchDownloadRequest, either
                                        // the new one or the reused one.
                                        String path = ((BatchDownloadRequest) downloadTask.getInnerItem()).getItem().path;
                                        installApk(path);
                                        break;
                                    }
                                }
                            } else {
                                int itemState = downloadItem.getState();
                                if (itemState == 2) {
                                    TaskRegistry.deferTask(mContext, downloadItem);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        });

        // A missing name falls back to the app name and is written back into the item, which the
        // notification title then uses.
        if (request.displayName == null) {
            request.displayName = mContext.getString(R.string.app_name);
        }
        downloadTask.setupNotification(mContext, 119, null, mContext.getString(R.string.download) + request.displayName);
        downloadTask.setCancelListener(new NotificationTask.CancelListener() {
            @Override
            public void onCreateCancelDialog(NotificationTask notificationTask, DialogBuilder builder) {
                task = notificationTask;
                builder.setConfirm(mContext.getString(R.string.installer_cancel_downloading),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button cancels the remembered task; other
                                // buttons just close the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    if (task != null) {
                                        task.cancel();
                                    }
                                }
                            }
                        }
                );
            }
        });
        downloadTask.execute(119);
    }

    private void installApk(String fileName) {
        File file = new File(fileName);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(intent);
    }
}
