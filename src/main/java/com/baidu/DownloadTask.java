package com.baidu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads one file (a FileInfo) in the background and reports to its listeners. The work is a
 * BatchDownloadRequest: DownloadItem listeners hear that request, task listeners hear this task.
 * It is known to DownloadTaskRegistry under its URL and path while it runs, so a second caller can
 * join it instead of starting the same download again.
 *
 * Network options: with wifiOnly set it runs only on Wi-Fi.
 */
public class DownloadTask extends Downloader {
    /** Told the downloaded file's path, or null on failure. */
    public interface DownloadCallback {
        void onDownloaded(String path);
    }

    private final Context context;
    private final BatchDownloadRequest.FileInfo info;
    private final byte type;
    private final BatchDownloadRequest request = new BatchDownloadRequest();
    private final CopyOnWriteArrayList<com.baidu.DownloadItem.StateListener> itemListeners =
            new CopyOnWriteArrayList<com.baidu.DownloadItem.StateListener>();
    private boolean wifiOnly;
    private boolean notificationEnabled = true;
    private boolean showToast = true;
    private boolean silent;
    private int netLevel;
    /** Failed downloads are tried again this many times, after retryDelay ms (0 or less: at once). */
    private int retriesLeft;
    private int retryDelay;

    private DownloadTask(Context context, BatchDownloadRequest.FileInfo info, byte type) {
        this.context = context;
        this.info = info;
        this.type = type;
        if (info instanceof DownloadParams.DownloadItem && ((DownloadParams.DownloadItem) info).allowResume) {
            info.resumable = true;
        }
        request.withItem(info);
        request.setStateListener(new com.baidu.DownloadItem.StateListener() {
            @Override
            public void onStateChange(com.baidu.DownloadItem item, int state) {
                onRequestState(item, state);
            }
        });
    }

    public DownloadTask(Context context, BatchDownloadRequest.FileInfo info, byte type, BaseTask.StateListener listener) {
        this(context, info, type);
        addStateListener(listener);
    }

    public DownloadTask(Context context, BatchDownloadRequest.FileInfo info, byte type, Downloader.StateListener listener) {
        this(context, info, type);
        addStateListener(listener);
    }

    public DownloadTask(Context context, BatchDownloadRequest.FileInfo info, byte type,
                        com.baidu.DownloadItem.StateListener listener) {
        this(context, info, type);
        addListener(listener);
    }

    public BatchDownloadRequest.FileInfo getInfo() {
        return info;
    }

    public byte getType() {
        return type;
    }

    /** The download request doing the work; DownloadItem listeners get this. */
    public com.baidu.DownloadItem getRequest() {
        return request;
    }

    public void addListener(com.baidu.DownloadItem.StateListener listener) {
        if (listener != null && !itemListeners.contains(listener)) {
            itemListeners.add(listener);
        }
    }

    public void removeListener(com.baidu.DownloadItem.StateListener listener) {
        itemListeners.remove(listener);
    }

    /** Makes sure the target folder exists. */
    public void prepare() {
        if (info != null && info.path != null) {
            java.io.File parent = new java.io.File(info.path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    /** The network level needed; the second value (a fallback level) is not used. */
    public void setNetLevel(int level, int fallback) {
        this.netLevel = level;
    }

    public void setNetwork(int level, int fallback) {
        setNetLevel(level, fallback);
    }

    public void setNetworkTypes(int level, int fallback) {
        setNetLevel(level, fallback);
    }

    public void setOptions(int level, int fallback) {
        setNetLevel(level, fallback);
    }

    public void setNotificationEnabled(boolean enabled) {
        this.notificationEnabled = enabled;
    }

    public void setNotify(boolean notify) {
        setNotificationEnabled(notify);
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /** A failed download is tried again up to retries times, delayMs apart (0 or less: at once). */
    public void setRetryPolicy(int retries, int delayMs) {
        retriesLeft = Math.max(0, retries);
        retryDelay = delayMs;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Starts the download unless it can't run on the current network or the same file is already
     * being downloaded. True when it started.
     */
    @Override
    public boolean start() {
        if (info == null || isRunning()) {
            return false;
        }
        if (wifiOnly && !isOnWifi()) {
            return false;
        }
        if (netLevel > 0 && InputCoreManager.netType < netLevel) {
            return false;
        }
        DownloadTaskRegistry manager = DownloadTaskRegistry.getInstance();
        if (!manager.add(this)) {
            return false;
        }
        notifyState(STATE_STARTED);
        request.start();
        return true;
    }

    @Override
    protected void execute() {
        start();
    }

    public void cancel() {
        request.cancel();
    }

    /** Stops a running download and lets go of the listeners. */
    public void release() {
        if (isRunning()) {
            request.stop();
        }
        DownloadTaskRegistry.getInstance().remove(this);
        itemListeners.clear();
    }

    private void onRequestState(com.baidu.DownloadItem item, int state) {
        if (state == com.baidu.DownloadItem.STATE_PROGRESS) {
            setProgress(item.getProgress());
        } else if (state == com.baidu.DownloadItem.STATE_FINISHED) {
            if (!item.isSuccess() && retriesLeft > 0) {
                retriesLeft--;
                if (retryDelay > 0) {
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            request.start();
                        }
                    }, retryDelay);
                } else {
                    request.start();
                }
                return;
            }
            DownloadTaskRegistry.getInstance().remove(this);
            finish(item.isSuccess());
        }
        for (com.baidu.DownloadItem.StateListener listener : itemListeners) {
            listener.onStateChange(item, state);
        }
    }

    private boolean isOnWifi() {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
