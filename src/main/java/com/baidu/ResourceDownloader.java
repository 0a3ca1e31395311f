/*
 * Fetches a dictionary resource in two stages and installs it into the app's private files. start
 * first asks CloudApi for the resource's size, link and token through a UrlListTask. When that
 * ends, onStateChange downloads the file into a private cache path with a BatchDownloadRequest on
 * the same notification. It then unpacks two entries from the file for type 6 or copies it whole
 * for other types. On success a toast is shown, the input core is reinitialised under a lock, and
 * the cached download is removed. start enables the plugin state for type, and finish disables it
 * again on failure, after the download stage, or on a confirmed cancel.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.network.bean.CangJieBean;
import com.baidu.input.network.task.NotificationTask;
import com.baidu.input_heisha.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ResourceDownloader implements DialogInterface.OnClickListener,
        DownloadItem.StateListener, NotificationTask.CancelDialogCallback {
    private int notifyId;
    private String mName;
    private BatchDownloadRequest.FileInfo fileInfo;
    private Context mContext;
    /**
     * A Handler built without a Looper argument binds to the thread that creates this object, so
     * the toast is shown there whichever thread finishes the download.
     */
    private Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext != null) {
                ToastUtil.show(mContext, "\"" + mName + "\""
                + mContext.getString(R.string.download_success), 0);
            }
        }
    };
    private DownloadItem activeTask;
    private int type;

    public ResourceDownloader(Context context, int type) {
        mContext = context.getApplicationContext();
        this.type = type;
        fileInfo = new BatchDownloadRequest.FileInfo();
        // Type 7 selects id 136 and its own name and cache file; every other type uses id 170 and
        // another file, but only type 6 is later unpacked.
        if (type == 7) {
            mName = CloudStrings.keymapNames[7];
            notifyId = 136;
            fileInfo.path = PathManager.getInstance().
                    getPrivateCachePath(CloudStrings.iptFiles[19]);
        } else {
            mName = CloudStrings.keymapNames[6];
            notifyId = 170;
            fileInfo.path = PathManager.getInstance().
                    getPrivateCachePath(CloudStrings.iptFiles[21]);
        }
    }

    public void start() {
        if (TaskRegistry.hasTask(notifyId)) {
            return;
        }
        UrlListTask urlListTask = new UrlListTask();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ver", String.valueOf(0));
        urlListTask.bindSource(CloudApi.getCangjieDict(params, type),
                new MapFunction() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return extractUrls((CangJieBean) o);
                    }

                    public String[] extractUrls(CangJieBean response) {
                        // Only status 1 yields the array, whose order of size, link, token and
                        // name is what onStateChange reads by index; any other status yields null.
                        if (response.status == 1) {
                            return new String[] {
                                    String.valueOf(response.filesize),
                                    response.dlink, response.token,
                                    mName
                            };
                        } else {
                            return null;
                        }
                    }
                });
        NotificationTask t = new NotificationTask(urlListTask);
        t.setStateListener((DownloadItem.StateListener) this);
        t.setDialogCallback((NotificationTask.CancelDialogCallback) this);
        t.bindNotification(mContext, notifyId, null,
                mContext.getString(R.string.download) + mName);
        t.startTask(notifyId);
        ZhuyinPluginManager.getInstance().setStateEnabled(type, true);
    }

    public void finish() {
        ZhuyinPluginManager.getInstance().setStateEnabled(type, false);
    }

    @Override
    public void onStateChange(DownloadItem item, int state) {
        if (state != 3) {
            return;
        }
        if (!item.isSuccess()) {
            NotificationTask nt = (NotificationTask)item;
            // On failure a tap on the notification opens an update screen for this type, and error
            // code 2 also defers the item.
            Intent intent = ActivityLauncher.buildTaskUpdateIntent(mContext, type);
            nt.setContentIntent(intent, NotificationTask.IntentType.ACTIVITY);
            if (item.getErrorCode() == 2) {
                TaskRegistry.deferTask(mContext, item);
            }
            finish();
            return;
        }
        NotificationTask nt = (NotificationTask)item;
        DownloadItem internalTask = nt.getInnerTask();
        if (internalTask instanceof UrlListTask) {
            UrlListTask ul = (UrlListTask)internalTask;
            String[] urls = ul.getUrls();
            // Integer.valueOf throws NumberFormatException on a non-numeric size, and the token is
            // stored as the download's md5.
            fileInfo.size = Integer.valueOf(urls[0]);
            fileInfo.url = urls[1];
            fileInfo.md5 = urls[2];
            NotificationTask realTask = new NotificationTask(new BatchDownloadRequest().setup(fileInfo));
            realTask.setStateListener((DownloadItem.StateListener) this);
            realTask.setDialogCallback((NotificationTask.CancelDialogCallback) this);
            // The real download takes over the first stage's notification object under the same
            // id, so one notification shows both stages.
            realTask.bindNotification(mContext, notifyId, nt.getNotification(),
                    mContext.getString(R.string.download) + mName);
            realTask.startTask(notifyId);
        }
        if (internalTask instanceof BatchDownloadRequest) {
            String ext = null;
            if (fileInfo.url != null) {
                int index = fileInfo.url.lastIndexOf('.');
                if (index >= 0) {
                    ext = fileInfo.url.substring(index);
                }
            }
            // ret stays 0 for a failed copy and is -1 when unpacking fails; only 1 triggers the
            // toast and the reinitialisation.
            int ret = 0;
            if (type == 6) {
                ret = extractResources();
            } else {
                ret = copyFile(fileInfo.path, CloudStrings.iptFiles[19]);
            }
            if (ret == 1) {
                successHandler.sendEmptyMessage(0);
                // Reinitialisation holds the monitor of InputCoreManager.inputCore, so it cannot
                // run at the same time as other code synchronised on that object.
                synchronized(InputCoreManager.inputCore) {
                    InputCoreManager.reinitInputCore(mContext);
                }
            }
            // The cached download is deleted whether installing succeeded or not, so a failed
            // install needs a fresh download.
            File file = new File(fileInfo.path);
            if (file.exists()) {
                file.delete();
            }
            finish();
        }
    }

    private int extractResources() {
        ZipLoader zl = new ZipLoader();
        // The whole archive is read into memory before ZipLoader opens it; a missing file or an
        // archive that is not ready returns -1.
        byte[] data = FileHelper.readBytes(fileInfo.path, false);
        if (data == null) {
            return -1;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        zl.filestream = in;
        if (!zl.ready()) {
            return -1;
        }
        // Each getByName fills zl.filedata with the named entry, so each write must directly
        // follow its lookup. The writes' results are not checked, and 1 is returned once the
        // archive has opened.
        zl.getByName(CloudStrings.iptFiles[21]);
        FileHelper.writeBytes(PathManager.getInstance().getPrivateFilesPath(
                CloudStrings.iptFiles[21]), zl.filedata);
        zl.getByName(CloudStrings.iptFiles[20]);
        FileHelper.writeBytes(PathManager.getInstance().getPrivateFilesPath(
                CloudStrings.iptFiles[20]), zl.filedata);
        zl.clean();
        return 1;
    }

    private final int copyFile(String source_file, String target) {
        boolean exists = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            int bytesRead = 0;
            inputStream = new FileInputStream(new File(source_file));
            // files of 16 MB or more are not copied
            if ((inputStream.available() >> 24) <= 0) {
                // The size test takes available() as the file length: 5,000,000 >> 24 is 0, so
                // such a file is copied, while 20,000,000 >> 24 is 1 and nothing is written.
                outputStream = mContext.openFileOutput(target, Context.MODE_PRIVATE);
                byte[] data = new byte[2048];
                // exists is set before the loop, so an exception while copying resets it to false
                // in the catch.
                exists = true;
                while ((bytesRead = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, bytesRead);
                }
            }
        } catch (Exception e) {
            exists = false;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
            }
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception e) {
            }
        }

        File srcFile = new File(source_file);
        File dstFile = new File(PathManager.getInstance().getPrivateFilesPath(target));
        long Destinationsize = dstFile.length();
        long Sourcesize = srcFile.length();
        // The copy counts only if both files are non-empty and equal in length. Otherwise the
        // destination is deleted and 0 is returned, so an empty source fails even when no
        // exception occurred.
        if (!((Sourcesize != 0) && (Destinationsize != 0) && (Sourcesize == Destinationsize))) {
            dstFile.delete();
            exists = false;
        }
        return exists ? 1 : 0;
    }

    @Override
    public void onCreateCancelDialog(NotificationTask task,
            DialogBuilder builder) {
        activeTask = task;
        builder.setMessage(mName + "\n"
                + mContext.getString(R.string.installer_cancel_downloading), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (activeTask != null)
                    activeTask.cancel();
                // finish runs on a confirmed cancel even when no task was recorded.
                finish();
                break;
        }
        activeTask = null;
    }
}
