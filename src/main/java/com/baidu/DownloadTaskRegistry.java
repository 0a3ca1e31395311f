package com.baidu;

import android.util.SparseArray;

/**
 * The DownloadTasks running now, by a key made of their URL and target path, so that a second
 * caller can find and join a download instead of starting it again.
 */
public class DownloadTaskRegistry {
    private static final DownloadTaskRegistry INSTANCE = new DownloadTaskRegistry();

    private final SparseArray<DownloadTask> tasks = new SparseArray<DownloadTask>();

    private DownloadTaskRegistry() {
    }

    public static DownloadTaskRegistry getInstance() {
        return INSTANCE;
    }

    /** The key of the download of url into path. */
    public int buildKey(String url, String path) {
        return TaskRegistry.makeId((byte) 5, ((url == null ? 0 : url.hashCode()) * 31
                + (path == null ? 0 : path.hashCode())) & 0xffffff);
    }

    public int makeKey(String url, String path) {
        return buildKey(url, path);
    }

    public int getTaskKey(String url, String path) {
        return buildKey(url, path);
    }

    /** The id under which a download of url into path is registered. */
    public int createTask(String url, String path) {
        return buildKey(url, path);
    }

    public synchronized DownloadTask findTask(int key) {
        return tasks.get(key);
    }

    public DownloadTask getTask(int key) {
        return findTask(key);
    }

    /** Adds a starting task; false when the same download already runs. */
    synchronized boolean add(DownloadTask task) {
        BatchDownloadRequest.FileInfo info = task.getInfo();
        int key = buildKey(info.url, info.path);
        DownloadTask running = tasks.get(key);
        if (running != null && running != task) {
            return false;
        }
        tasks.put(key, task);
        return true;
    }

    synchronized void remove(DownloadTask task) {
        BatchDownloadRequest.FileInfo info = task.getInfo();
        int key = buildKey(info.url, info.path);
        if (tasks.get(key) == task) {
            tasks.remove(key);
        }
    }
}
