/*
 * Checks the server for an updated bi-word dictionary and, if one is offered, downloads it and
 * imports it, all under task id 68. start reads the current gram version and runs a silent check
 * task. onStateChange turns a positive answer into a download task and a finished download into a
 * DictImportTask, whose result comes back through toUI. pendingTask carries the download's task
 * from onStateChange to toUI, and task carries the task of the last cancel dialog to onClick.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input_heisha.R;

import java.io.File;

public class BiWordDownloader
        implements DialogInterface.OnClickListener,
        DownloadItem.StateListener,
        TaskProgressCallback,
        NotificationTask.CancelListener {

    private Context mContext;
    /**
     * One download item for the whole run: its path is fixed in the constructor, and its URL, MD5
     * and size are filled from the check result.
     */
    private BatchDownloadRequest.DownloadItem request;
    private NotificationTask task;
    /**
     * Set when a download completes and cleared by toUI, so toUI updates the notification only
     * once per import.
     */
    private NotificationTask pendingTask;
    /**
     * Caller's source value; it is sent with the check and used to build the update intent after a
     * failed import.
     */
    private int mFrom;

    public BiWordDownloader(Context context, int from) {
        mContext = context.getApplicationContext();
        mFrom = from;
        request = new BatchDownloadRequest.DownloadItem();
        request.path = PathManager.getInstance().getPrivateCachePath(CloudStrings.iptFiles[13]);
    }

    public void start() {
        // A registered task with id 68 means a check or download is already running, so nothing
        // new starts.
        if (TaskRegistry.hasTask(68)) {
            return;
        }

        int bgv;
        // The gram version is read while holding the input core's monitor, the same lock taken
        // again in onStateChange.
        synchronized (InputCoreManager.inputCore) {
            bgv = InputCoreManager.inputCore.PlGetGramVersion();
        }

        requestBiWordCheck(bgv);
    }

    /**
     * Request to check bi-word update
     */
    private void requestBiWordCheck(int bgv) {
        UrlListTask loader = new UrlListTask();
        loader.bindSource(CloudApi.checkBiWord(String.valueOf(bgv), String.valueOf(CateRequest.gramCateVersion), String.valueOf(mFrom)), new MapFunction() {
            @Override
            public Object apply(Object o) throws Exception {
                return toArray((CheckBiWordCkBean) o);
            }

            public String[] toArray(CheckBiWordCkBean bean) {
                // A missing bean or a status of 0 or less maps to the one-entry {"F"}; otherwise
                // the array is {"T", dlink, token, filesize}, the positions onStateChange reads.
                if (bean == null
                        || bean.status <= 0) {
                    return new String[] { "F" };
                }

                return new String[] { "T", bean.dlink, bean.token, String.valueOf(bean.filesize) };
            }
        });
        NotificationTask task = new NotificationTask(loader);
        task.setStateListener((DownloadItem.StateListener) this);
        task.setCancelListener((NotificationTask.CancelListener) this);
        // The check runs silently, and setupNotification is not called for this task.
        task.setSilent(true);
        task.execute(68);
    }

    @Override
    public void toUI(int tag, int num) {
        if (tag == 2 && pendingTask != null) {
            String msg;
            Intent intent;
            if (num == 1) {
                NotificationStore ns = NotificationStore.getInstance();
                ns.ensureLoaded();
                ns.cancelMatching(11, 0, null);
                msg = mContext.getString(R.string.ciku_biword_success);
                intent = new Intent();
            } else {
                msg = mContext.getString(R.string.str_network_unavailable) + ","
                        + mContext.getString(R.string.str_click_download);
                intent = ActivityLauncher.buildUpdateIntent(mContext, mFrom, -1, true);
            }
            pendingTask.updateNotification(3, msg, intent, NotificationTask.IntentType.ACTIVITY);
            pendingTask = null;
            // The downloaded file is deleted after either outcome, so it isn't kept once the
            // import has reported.
            File f = new File(request.path);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    @Override
    public void onStateChange(final DownloadItem downloadItem, int state) {
        switch (state) {
            case 3: {
                // Any failure, of the check or of the download, shows the network message; only an
                // item whose state is 2 is also deferred.
                if (!downloadItem.isSuccess()) {
                    NotificationTask task = (NotificationTask) downloadItem;
                    task.setMessage(mContext.getString(R.string.str_network_unavailable) + ","
                            + mContext.getString(R.string.str_click_download));

                    int itemState = downloadItem.getState();
                    if (itemState == 2) {
                        TaskRegistry.deferTask(mContext, downloadItem);
                    }
                    return;
                }

                NotificationTask task = (NotificationTask) downloadItem;
                DownloadItem item = task.getInnerItem();
                if (item instanceof UrlListTask) {
                    String[] aMd5 = ((UrlListTask) item).getUrls();
                    // {"F"} has one element, so positions 1 to 3 are read only after the "T" test.
                    if ("T".equals(aMd5[0])) {
                        request.url = aMd5[1];
                        request.md5 = aMd5[2];
                        request.size = Integer.valueOf(aMd5[3]);

                        NotificationTask task2 = new NotificationTask(new BatchDownloadRequest().withItem(request));
                        task2.setStateListener(this);
                        task2.setCancelListener(this);
                        // The check task's notification is passed as the previous one for the
                        // download task.
                        task2.setupNotification(mContext, 68, task.getNotification(),
                                mContext.getString(R.string.download) + mContext.getString(R.string.ciku_biword));
                        task2.execute(68);
                    } else {
                        int bgv;
                        synchronized (InputCoreManager.inputCore) {
                            bgv = InputCoreManager.inputCore.PlGetGramVersion();
                        }
                        // With no update offered, the message depends on whether the core already
                        // has a gram version above 0.
                        task.setMessage(mContext.getString(bgv > 0 ? R.string.ciku_biword_exist : R.string.ciku_biword_noupdate));
                    }
                    // The check task is cancelled in both branches once its answer is used; the
                    // download task is a separate object.
                    downloadItem.cancel();
                }
                if (item instanceof BatchDownloadRequest) {
                    // pendingTask must be set before the import runs, because toUI ignores calls
                    // while it is null.
                    pendingTask = task;
                    task.setAutoCancel(true);
                    // run() is called directly on this callback's thread, with tag 2 and the
                    // downloaded path.
                    new DictImportTask(this, 2, 8, request.path, mContext).run();
                }
                break;
            }
        }
    }

    @Override
    public void onCreateCancelDialog(NotificationTask task, DialogBuilder builder) {
        this.task = task;
        // The prompt always names the bi-word dictionary before the cancel text.
        builder.setConfirm(mContext.getString(R.string.ciku_biword_tell) + "\n" + mContext.getString(R.string.installer_cancel_downloading), this);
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
}
