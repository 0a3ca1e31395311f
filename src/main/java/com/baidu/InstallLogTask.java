/*
 * Hands an APK source to an ApkUpdater with itself as listener and finishes the host at once, so
 * no dialog is shown. Install results are matched to a notification item through taskId. A
 * completed install stores a timestamped CodeRecord in TaskScheduler under the package name.
 * onExpired logs and removes that record, and onCancel removes it.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class InstallLogTask extends BaseDialog implements ApkUpdater.Listener, DownloadCallback {
    private int taskId;

    public InstallLogTask(Context context, String apkSource, int id) {
        super(context);
        taskId = id;
        ApkUpdater updater = new ApkUpdater(context, apkSource, id);
        updater.setListener(this);
        updater.start();
        // Called right after starting the updater, so later listener callbacks arrive while the
        // host is already finishing.
        finish();
    }

    public static void appendEncryptedLog(String log) {
        // Nothing is written when the text is empty or no cipher is set. Each entry is encrypted
        // and then appended as one line.
        if (!TextUtils.isEmpty(log) && AppContext.cipher != null) {
            log = AppContext.cipher.AESB64Encrypt(log, "UTF-8");
            try {
                File file = new File(PathManager.getInstance().getPrivateFilesPath("instl"));
                if (!file.exists()) {
                    BaseFileUtils.createFile(file);
                }
                // Opened in append mode so earlier entries are kept; any I/O or encryption error
                // is swallowed.
                BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
                try {
                    writer.write(log);
                    writer.newLine();
                } finally {
                    writer.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Result record that carries the notification id of an install, used later when the entry
     * expires.
     */
    public static final class CodeRecord extends RequestBase {
        private int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    @Override
    public void onCancel() {
        // Only package notifications have a scheduler entry to drop, keyed by their package name.
        NotiItem item = NotificationStore.getInstance().getItem(NotificationStore.getInstance().indexOfKey(taskId));
        if (item != null && (item instanceof NotiItem.PackageNoti)) {
            TaskScheduler.getInstance().remove(((NotiItem.PackageNoti) item).getPackageName());
        }
    }

    @Override
    public void onInstalled(boolean success) {
        NotiItem item = NotificationStore.getInstance().getItem(NotificationStore.getInstance().indexOfKey(taskId));
        if (item != null && (item instanceof NotiItem.PackageNoti)) {
            // A failure is logged right away, but the record is still queued in both cases.
            if(!success){
                LogCollector.getInstance().record(50032, item.getNotiId());
            }
            CodeRecord result = new CodeRecord();
            result.setTimestamp(System.currentTimeMillis());
            result.setCode(item.getNotiId());
            TaskRequest request = new TaskRequest();
            request.source = result;
            request.listener = this;
            // Putting a record under the same package name again replaces the earlier entry, as is
            // usual for a map keyed by name.
            TaskScheduler.getInstance().put(((NotiItem.PackageNoti) item).getPackageName(), request);
        }
    }

    @Override
    public void onExpired(String pkgId) {
        TaskResult taskResult = TaskScheduler.getInstance().get(pkgId);
        // Only CodeRecord results are logged and removed; instanceof already rejects null.
        if (taskResult != null && taskResult instanceof CodeRecord) {
            LogCollector.getInstance().record(50033, ((CodeRecord)taskResult).getCode());
            TaskScheduler.getInstance().remove(pkgId);
        }
    }

    @Override
    public void onStart() {
    }
}
