/*
 * Sends the device key, decrypts the reply into download entries for vkword.txt and
 * usrinfo_stat.ini, downloads each entry, and reports the combined outcome to the owning
 * UiCallback. The request is built in the constructor but subscribed only in fetchKey. Each
 * download reports through this class's own toUI, which counts successes in pendingCount. The last
 * success saves ConfigBackup state, while any failure cancels the remaining downloads, clears
 * pending state and deletes the files. The done flag lets only the first final report through.
 */
package com.baidu;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.ResponseBody;

public class KeyFileSyncer implements UiCallback {
    private UiCallback callback;
    private final ConfigBackup storage;
    /**
     * Nothing is sent until fetchKey subscribes.
     */
    private TaskChain<ResponseBody> keyTask;
    private ArrayList<ServerFileInfo.FileEntry> files;
    /**
     * Downloads still outstanding; reset to zero and raised once per entry before that entry's
     * download starts.
     */
    private volatile AtomicInteger pendingCount;
    /**
     * Set by the first toUI call, after which later download results no longer reach callback.
     */
    private volatile boolean done = false;
    private ArrayList<Cancellable> downloads;

    public KeyFileSyncer(UiCallback ui, ConfigBackup store) {
        callback = ui;
        storage = store;
        pendingCount = new AtomicInteger(0);
        AccountLocator locator = AccountLocator.getInstance();
        keyTask = locator.putBytes("ukey", "ukey", buildKeyBody());
    }

    public TaskChain<ResponseBody> fetchKey() {
        if (keyTask != null) {
            keyTask.observeOn(ThreadPools.getPoolExecutor())
                    .subscribe(new Callback() {
                        @Override
                        public void onSuccess(Object result) {
                            parseResponse((ResponseBody) result);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (callback != null) {
                                callback.toUI(0, null);
                            }
                        }

                        void parseResponse(ResponseBody body) {
                            try {
                                byte[] content = body != null ? body.bytes() : null;
                                handleKeyResponse(content);
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.toUI(0, null);
                                }
                            }
                        }
                    });
        }
        return keyTask;
    }

    protected byte[] buildKeyBody() {
        return AccountLocator.getInstance().getDeviceKey().getBytes();
    }

    /**
     * When the reply lists files, their downloads start and the method returns without reporting;
     * the result comes later through toUI as type 0x6d. Otherwise type 0 is reported. It is "true"
     * for a reply that parses but names no files. It is "false" for an empty reply, a JSON or
     * encoding error, or a missing storage, and in that case pending state is cleared and files
     * are deleted first.
     */
    protected void handleKeyResponse(byte[] result) throws Exception {
        String status = String.valueOf(false);
        if (storage != null) {
            if (result != null && result.length > 0) {
                try {
                    // The reply is Base64 AES-encrypted JSON. Exceptions other than the two caught
                    // below propagate, and the caller then reports a failure with null extras.
                    byte[] decrypted = InputCoreManager.cipher.AESB64Decrypt(result);
                    String json = new String(decrypted, "UTF-8");
                    JSONObject root = new JSONObject(json);
                    if (files == null) {
                        files = new ArrayList<ServerFileInfo.FileEntry>();
                    }
                    String vkwordPath = ServerFileInfo.ServerFileType.getVkwordPath();
                    String usrinfoPath = ServerFileInfo.ServerFileType.getUsrinfoStatPath();
                    storage.collectEntry(root, "vkword.txt", vkwordPath, files);
                    storage.collectEntry(root, "usrinfo_stat.ini", usrinfoPath, files);
                    if (files != null && files.size() > 0) {
                        pendingCount.set(0);
                        downloads = new ArrayList<Cancellable>();
                        for (ServerFileInfo.FileEntry entry : files) {
                            pendingCount.getAndIncrement();
                            Cancellable task = downloadFile(entry.url, entry.path);
                            downloads.add(task);
                        }
                        return;
                    }
                    status = String.valueOf(true);
                } catch (JSONException e) {
                    status = String.valueOf(false);
                } catch (UnsupportedEncodingException e) {
                    status = String.valueOf(false);
                }
            }
            if (status.equals(String.valueOf(false))) {
                storage.clearPendingState();
                deleteFiles(true);
            }
        }
        if (callback != null && pendingCount.get() <= 0) {
            callback.toUI(0, new String[]{status});
        }
    }

    /**
     * Reports to this class's toUI as type 0x6d. Success gives ["true", path]. A false result
     * gives ["false", path] after deleting path. A request failure gives null extras.
     */
    private Cancellable downloadFile(String url, String path) {
        return CloudApi.checkDownloadWithBase(url, path)
                .subscribe(new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((Boolean) result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        KeyFileSyncer.this.toUI(0x6d, null);
                    }

                    void handleResult(Boolean ok) {
                        String[] extras = new String[2];
                        extras[0] = "false";
                        if (path != null) {
                            if (ok) {
                                extras[0] = "true";
                            } else {
                                FileUtils.delete(path);
                            }
                            extras[1] = path;
                        }
                        KeyFileSyncer.this.toUI(0x6d, extras);
                    }
                });
    }

    /**
     * With force false nothing is deleted, so the result only says whether any entries were
     * collected; toUI needs it to be true before saving state.
     */
    private final boolean deleteFiles(boolean force) {
        synchronized (this) {
            if (files == null || files.size() <= 0) {
                return false;
            }
            for (ServerFileInfo.FileEntry entry : files) {
                File file = new File(entry.path);
                if (file.exists() && force) {
                    file.delete();
                }
            }
            return true;
        }
    }

    public void cancelDownloads() {
        synchronized (this) {
            if (downloads != null) {
                for (Cancellable task : downloads) {
                    task.dispose();
                }
            }
        }
    }

    @Override
    public void toUI(int type, String[] extras) {
        String status = String.valueOf(false);
        if (storage != null) {
            // A missing or non-"true" first extra counts as failure and disposes every download,
            // including those still running.
            if (extras == null || extras.length <= 0 || !String.valueOf(true).equals(extras[0])) {
                synchronized (this) {
                    if (downloads != null) {
                        for (Cancellable task : downloads) {
                            task.dispose();
                        }
                        downloads = null;
                    }
                }
            } else {
                // Only the download that brings the count to zero goes on; earlier successes
                // return without any report.
                if (pendingCount.decrementAndGet() > 0) {
                    return;
                }
                if (!deleteFiles(false)) {
                    // nothing
                } else {
                    status = String.valueOf(true);
                    storage.saveState();
                    storage.clearPendingState();
                }
            }
            if (status.equals(String.valueOf(false))) {
                storage.clearPendingState();
                deleteFiles(true);
            }
        }
        boolean first;
        // Checked and set under the lock so that two results finishing together cannot both
        // report.
        synchronized (this) {
            first = !done;
            done = true;
        }
        if (callback != null && first) {
            callback.toUI(0x6d, new String[]{status});
        }
    }
}
