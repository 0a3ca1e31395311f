/*
 * Drives a chain of tasks under id 238 that ends in downloading and opening an app package, all
 * shown in one notification. When a lookup finishes, a first entry of "true" supplies the URL and
 * MD5 and starts a progress-loader lookup. A numeric first entry supplies the size and starts the
 * file download, or opens the URL in a browser when mFrom is 3, while "false" only cancels. The
 * finished download is opened for installation and the source is written to a flag file. request
 * collects its fields across these stages.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input.network.task.NotificationTask;
import com.baidu.input_heisha.R;

import java.io.File;

public class SearchAppDownloader implements
        DialogInterface.OnClickListener,
        DownloadItem.StateListener,
        NotificationTask.CancelListener {

    private BatchDownloadRequest.DownloadItem request;
    private Context mContext;
    private int mFrom;
    private NotificationTask task;
    /**
     * Eight bytes written to the flag file after the install; only byte 0, the caller's source, is
     * set, and the array is released afterwards.
     */
    private byte[] data;

    public SearchAppDownloader(Context context, int from) {
        // These static helpers are set up from the caller's context each time a downloader is
        // constructed.
        EmojiInitializer.initStorageDirs(context);
        CloudStrings.initResources(context, false);
        NetworkHelper.init(context);
        AppPrefs.init(context);
        mContext = context.getApplicationContext();
        mFrom = from;
        request = new BatchDownloadRequest.DownloadItem();
        // Fixed target path, so a file from an earlier run stays there until an empty MD5 deletes
        // it.
        request.path = PathManager.getInstance().getPrivateExternalFilesPath("appserach.apk");
        data = new byte[8];
    }

    public void start() {
        // Returns early while a task with id 238 is registered.
        if (TaskRegistry.hasTask(238)) {
            return;
        }

        prepare();
    }

    private void prepare() {
    }

    @Override
    public void onStateChange(final DownloadItem downloadItem, int state) {
        switch (state) {
            case 3: {
                // Any failure shows the network message and makes the notification open the
                // activity from AppPrefs.buildIntent for mFrom; only an item in state 2 is also
                // deferred.
                if (!downloadItem.isSuccess()) {
                    NotificationTask task = (NotificationTask) downloadItem;
                    task.setMessage(mContext.getString(R.string.str_network_unavailable) + ","
                            + mContext.getString(R.string.str_click_download));
                    task.setContentIntent(AppPrefs.buildIntent(mContext, mFrom), NotificationTask.IntentType.ACTIVITY);

                    int itemState = downloadItem.getState();
                    if (itemState == 2) {
                        TaskRegistry.deferTask(mContext, downloadItem);
                    }
                    return;
                }

                NotificationTask task = (NotificationTask) downloadItem;
                DownloadItem item = task.getInnerItem();
                if (item instanceof UrlListTask) {
                    String[] urls = ((UrlListTask) item).getUrls();
                    // urls[0] selects the step: "true", "false", or otherwise a size.
                    if (urls[0].equals("true")) {
                        request.url = urls[1];
                        request.md5 = urls[2];
                        // With an empty MD5, any file left at the path is deleted before the next
                        // stage.
                        if (request.md5.length() == 0) {
                            File file = new File(request.path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        UrlListTask loader = new UrlListTask();
                        // The progress loader is started before its observable is bound. Its
                        // completion returns to this method as another UrlListTask, whose first
                        // entry the size branch below parses.
                        UrlProgressLoader progressLoader = new UrlProgressLoader(request.url, Constants.loaderParam);
                        progressLoader.start();
                        loader.bindSource(progressLoader.getUrlObservable(), progressLoader.getProgressMapper());
                        NotificationTask notificationTask = new NotificationTask(loader);
                        notificationTask.setStateListener((DownloadItem.StateListener) this);
                        notificationTask.setCancelListener((NotificationTask.CancelListener) this);
                        notificationTask.setupNotification(mContext, 238, task.getNotification(),
                                mContext.getString(R.string.download) + AppPrefs.appTexts[2]);
                        notificationTask.execute(238);
                    } else if (urls[0].equals("false")) {
                        downloadItem.cancel();
                    } else {
                        // parseInt throws NumberFormatException when the first entry isn't a
                        // number. This result sets only the size; request.url comes from the
                        // earlier "true" step.
                        request.size = Integer.parseInt(urls[0]);

                        // Source 3 opens the URL in a browser instead of downloading and cancels
                        // the lookup task.
                        if (mFrom == 3) {
                            openBrowser(mContext, request.url);
                            downloadItem.cancel();
                            return;
                        }

                        NotificationTask notificationTask = new NotificationTask(new BatchDownloadRequest().withItem(request));
                        notificationTask.setStateListener(this);
                        notificationTask.setCancelListener(this);
                        notificationTask.setupNotification(mContext, 238, task.getNotification(),
                                mContext.getString(R.string.download) + AppPrefs.appTexts[2]);
                        notificationTask.execute(238);
                    }
                }
                // Download finished: the notification is marked done with an empty intent,
                // registerAppRec(true) is called on the input service if there is one, the APK is
                // opened and the source is recorded.
                if (item instanceof BatchDownloadRequest) {
                    task.setAutoCancel(true);
                    task.updateNotification(3,
                            mContext.getString(R.string.download) + AppPrefs.appTexts[2] +
                            mContext.getString(R.string.success),
                            new Intent(), NotificationTask.IntentType.ACTIVITY);
                    if (InputCoreManager.imeService != null) {
                        InputCoreManager.imeService.registerAppRec(true);
                    }
                    openApk(mContext, request.path);
                    // The cast keeps only the low 8 bits of mFrom, e.g. 3 stays 3 and 259 also
                    // becomes 3.
                    data[0] = (byte) mFrom;

                    // All 8 bytes are written under AppPrefs.flagFileKey with the byte 2; bytes 1
                    // to 7 are zero.
                    FlagFileWriter.writeBytes(mContext, AppPrefs.flagFileKey, (byte) 2, data);
                    data = null;
                } else {
                    // A finished lookup stage only lets its notification auto-cancel; the next
                    // stage, if any, was started above.
                    task.setAutoCancel(true);
                }
                break;
            }
        }
    }

    @Override
    public void onCreateCancelDialog(NotificationTask task, DialogBuilder builder) {
        this.task = task;
        // The dialog text starts with an entry from AppPrefs.appTexts, followed by the cancel
        // prompt.
        builder.setConfirm(AppPrefs.appTexts[6] + "\n" + mContext.getString(R.string.installer_cancel_downloading), SearchAppDownloader.this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button cancels; any button clears the stored task.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (task != null) {
                task.cancel();
            }
        }
        task = null;
    }

    private void openApk(Context context, String path) {
        File file = new File(path);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * First tries the explicit browser activity. If ActivityLauncher.launch reports failure, the
     * component is cleared and the same VIEW intent is launched implicitly, so any handler may
     * open the link.
     */
    private void openBrowser(Context ctx, String link) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse(link));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");

        if (!ActivityLauncher.launch(ctx, i)) {
            i.setComponent(null);
            ActivityLauncher.launch(ctx, i);
        }
    }
}
