/*
 * Downloads an APK and opens it for installation, in two network stages that share one
 * notification. start first queries resource info at the given URL. When that query finishes,
 * onStateChange either installs a file already on disk whose MD5 matches, or starts a second
 * download task under the same request code and notification. The finished file is then opened
 * with an ACTION_VIEW intent for the APK MIME type. The object is the state listener, the
 * cancel-dialog builder and the click handler at once, and the last two share the task field, so
 * onClick can cancel only after onCreateCancelDialog ran.
 */
package com.baidu;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.input.network.bean.CheckResInfoBean;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input_heisha.R;
import com.baidu.util.FileShareUtils;

import java.io.File;

public class ApkUpdater implements
        DialogInterface.OnClickListener,
        DownloadItem.StateListener,
        NotificationTask.CancelListener {

    /**
     * Callbacks to the caller: onStart when a check really begins, onCancel after the user
     * confirms cancelling, and onInstalled once the install screen was started.
     */
    public interface Listener {
        void onStart();

        void onCancel();

        /**
         * The flag is true when a verified file already on disk was used and no download took
         * place.
         */
        void onInstalled(boolean alreadyDownloaded);
    }

    /**
     * Id used for both stages' tasks and for their notification, built from the byte 1 and the
     * caller's index; start checks it with TaskRegistry.hasTask.
     */
    private int requestCode;
    /**
     * Package name from the resource info. It is set only when a download is needed and labels the
     * notification and the cancel dialog; it stays null before that.
     */
    private String mName;
    private String mUrl;
    /**
     * Task whose cancel dialog was built last; onClick cancels it and then clears it.
     */
    private NotificationTask task;
    private Context mContext;

    private Listener listener;

    public ApkUpdater(Context context, String url, int requestIdx) {
        // Activities are started from this application context, which is why installApk adds
        // FLAG_ACTIVITY_NEW_TASK.
        mContext = context.getApplicationContext();
        requestCode = TaskRegistry.makeId((byte) 1, (short) requestIdx);
        mUrl = url;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // While a task with this id is registered, start returns without calling onStart, so a
        // second start doesn't begin another check.
        if (TaskRegistry.hasTask(requestCode)) {
            return;
        }

        if (listener != null) {
            listener.onStart();
        }

        UrlListTask loader = new UrlListTask();
        StringBuilder sb = new StringBuilder(mUrl);
        if (!mUrl.endsWith("?") && !mUrl.endsWith("&")) {
            if (mUrl.indexOf('?') >= 0) {
                sb.append('&');
            } else {
                sb.append('?');
            }
        }
        sb.append("auto_check=").append(1);
        // The response bean is mapped to {filesize, dlink, token, name}, and onStateChange reads
        // these by position, so the two orders must match.
        loader.bindSource(CloudApi.getResInfo(sb.toString()), new MapFunction() {
            @Override
            public Object apply(Object o) throws Exception {
                return toArray((CheckResInfoBean) o);
            }

            public String[] toArray(CheckResInfoBean bean) {
                return new String[] { String.valueOf(bean.filesize), bean.dlink, bean.token, bean.name };
            }
        });

        NotificationTask task = new NotificationTask(loader);
        task.setStateListener((DownloadItem.StateListener) this);
        task.setupNotification(mContext, requestCode, null, mContext.getString(R.string.download));
        task.setCancelListener((NotificationTask.CancelListener) this);
        task.execute(requestCode);
    }

    @Override
    public void onStateChange(final DownloadItem downloadItem, int state) {
        switch (state) {
            case 3: {
                // On failure, only an item whose own state is 2 is passed to
                // TaskRegistry.deferTask; no listener is called either way.
                if (!downloadItem.isSuccess()) {
                    int itemState = downloadItem.getState();
                    if (itemState == 2) {
                        TaskRegistry.deferTask(mContext, downloadItem);
                    }
                    return;
                }
                // This local shadows the field of the same name, which stays reserved for the
                // cancel dialog.
                NotificationTask task = (NotificationTask) downloadItem;
                Notification prevNoti = task.getNotification();
                DownloadItem item = task.getInnerItem();
                if (item instanceof UrlListTask) {
                    String[] info = ((UrlListTask) item).getUrls();
                    BatchDownloadRequest.DownloadItem di = new BatchDownloadRequest.DownloadItem();
                    // The path depends only on requestCode, so a file left by an earlier run with
                    // the same id is found again here.
                    di.path = PathManager.getInstance().getPrivateExternalFilesPath( "/.download/") + requestCode + SkinResources.extArray[12];
                    di.size = Integer.valueOf(info[0]);
                    di.url = info[1];
                    di.md5 = info[2];
                    File file = new File(di.path);
                    // A missing file, or an MD5 mismatch against the token, starts the download;
                    // an intact file is installed at once with alreadyDownloaded true.
                    if (!file.exists() || !BatchDownloadRequest.verifyMd5(file, di.md5)) {
                        mName = info[3];
                        task = new NotificationTask(new BatchDownloadRequest().withItem(di));
                        task.setStateListener(this);
                        // Passing prevNoti keeps the download in the same notification, now titled
                        // with the package name.
                        task.setupNotification(mContext, requestCode, prevNoti, mContext.getString(R.string.download) + mName);
                        task.setCancelListener(this);
                        task.execute(requestCode);
                    } else {
                        installApk(di.path, true);
                        return;
                    }
                }
                // Reached for the finished file download. The store lookup only feeds a
                // StatLogRequest with the item's version, and the install goes ahead even when no
                // item is found.
                if (item instanceof BatchDownloadRequest) {
                    NotificationStore ns = NotificationStore.getInstance();
                    int idx = ns.indexOfKey(requestCode);
                    NotiItem n = ns.getItem(idx);
                    if (n != null) {
                        new StatLogRequest((byte) 5, String.valueOf(n.version));
                    }
                    installApk(((BatchDownloadRequest) item).getItem().path, false);
                }
                break;
            }
        }
    }

    /**
     * Does nothing when the file is absent. Otherwise it calls registerAppRec(true) on the input
     * service if there is one, then opens the APK through a URI from FileShareUtils with the flags
     * FileShareUtils.addPermission sets.
     */
    private void installApk(String path, boolean alreadyDownloaded) {
        File file = new File(path);
        if (file.exists()) {
            if (InputCoreManager.imeService != null) {
                InputCoreManager.imeService.registerAppRec(true);
            }
            // Any exception from building or starting the intent is swallowed; onInstalled comes
            // after startActivity, so it is not called then.
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(FileShareUtils.getUri(mContext, file), "application/vnd.android.package-archive");
                FileShareUtils.addPermission(intent);
                mContext.startActivity(intent);
                if (listener != null) {
                    listener.onInstalled(alreadyDownloaded);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onCreateCancelDialog(NotificationTask task, DialogBuilder builder) {
        this.task = task;
        // The prompt is prefixed with the package name only once it is known from the resource
        // info.
        builder.setConfirm((mName != null ? mName + "\n" : "") + mContext.getString(R.string.installer_cancel_downloading), ApkUpdater.this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button cancels and reports onCancel; any button clears the stored task
        // below.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (task != null) {
                task.cancel();
            }
            if (listener != null) {
                listener.onCancel();
            }
        }
        task = null;
    }
}
