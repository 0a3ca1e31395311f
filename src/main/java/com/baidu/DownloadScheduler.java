package com.baidu;

/**
 * Starts package downloads with a notification; a download already running for the same url and
 * path gets the listener instead of a second task.
 */
public final class DownloadScheduler {
    private static final DownloadScheduler INSTANCE = new DownloadScheduler();

    private DownloadScheduler() {
    }

    public static DownloadScheduler getInstance() {
        return INSTANCE;
    }

    public void download(EmojiCollectionItem item, DownloadItem.StateListener listener) {
        if (item == null || item.url == null || item.path == null) {
            return;
        }
        DownloadTaskRegistry dm = DownloadTaskRegistry.getInstance();
        DownloadTask running = dm.getTask(dm.makeKey(item.url, item.path));
        if (running != null) {
            running.addListener(listener);
            return;
        }
        BatchDownloadRequest.FileInfo info = new BatchDownloadRequest.FileInfo(item.url, item.path);
        info.displayName = item.name;
        DownloadTask task = new DownloadTask(AppContext.getContext(), info, (byte) 2, listener);
        task.setNotificationEnabled(true);
        task.start();
    }
}
