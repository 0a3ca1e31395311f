/*
 * Downloads a list of files as one batch and reports them together. The constructor gives each
 * file an id from a shared counter. It points the file's download at a cache file named from the
 * hash of its URL, and keeps the caller's path in a PendingEntry. start launches every request,
 * with a range if one was set beforehand. Each request calls back into onStateChange, which works
 * under the entries lock. It moves the finished file to its kept path and records a BatchResult.
 * When the map empties, it hands all results to the BatchListener, along with whether every file
 * succeeded.
 */
package com.baidu;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadBatch implements DownloadItem.StateListener {
    /**
     * Each cache file path is this directory string with the md5 of the file's URL appended
     * directly, with no separator added.
     */
    private String cacheDir = PathManager.getInstance().getPrivateExternalFilesPath("/.download/");
    /**
     * Keyed by task id. An entry leaves the map when its request finishes, so the size is the
     * number of requests still outstanding. The map is also the lock used by start and
     * onStateChange.
     */
    private SparseArray<PendingEntry> entries;
    private BatchListener listener;
    /**
     * -1 means unset. rangeEnd only takes effect when rangeStart is also set.
     */
    private int rangeEnd = -1;
    private int rangeStart = -1;
    /**
     * Starts true and turns false for good once any result is unsuccessful. It is passed to the
     * listener as its second argument.
     */
    private boolean ready = true;
    /**
     * Grows by one for each finished entry. The listener receives this same list object, not a
     * copy.
     */
    private List<BatchResult> results = new ArrayList();
    /**
     * Shared by every batch, so ids of the same type from different batches differ until the
     * 24-bit sequence wraps.
     */
    private static volatile int idCounter = 0;

    /**
     * Pairs a request with the path the caller asked for, because the request's own item path is
     * overwritten with the cache path.
     */
    static final class PendingEntry {
        private String originalPath;
        private BatchDownloadRequest task;

        private PendingEntry() {
        }
    }

    public interface BatchListener {
        void onBatchDone(List<BatchResult> list, boolean ready);
    }

    /**
     * success stays false unless the downloaded file was moved into place. state is the request's
     * state when it finished.
     */
    public static final class BatchResult {
        public BatchDownloadRequest.FileInfo item;
        public boolean success;
        public int state = 0;
    }

    /**
     * The FileInfo objects in list are changed in place: their path holds the cache path until
     * onStateChange restores it. A file whose id is already registered in TaskRegistry gets no
     * entry, so it never appears in the results.
     */
    public DownloadBatch(byte type, List<? extends BatchDownloadRequest.FileInfo> list, BatchListener batchListener) {
        this.entries = new SparseArray();
        this.listener = batchListener;
        for (BatchDownloadRequest.FileInfo fileInfo : list) {
            // The id puts the type in the top byte and the counter in the low 24 bits. The counter
            // advances even when the id is skipped.
            int id = TaskRegistry.makeId(type, idCounter + 1);
            idCounter++;
            if (!TaskRegistry.hasTask(id)) {
                PendingEntry pendingEntry = new PendingEntry();
                pendingEntry.originalPath = fileInfo.path;
                // Download into the cache directory first; the file is moved to its real path when done.
                fileInfo.path = this.cacheDir + new String(EmojiInitializer.md5(fileInfo.url));
                BatchDownloadRequest downloadRequest2 = new BatchDownloadRequest();
                downloadRequest2.setItem(fileInfo);
                downloadRequest2.setListener(this);
                pendingEntry.task = downloadRequest2;
                this.entries.put(id, pendingEntry);
            }
        }
    }

    public final void setRangeStart(int start) {
        this.rangeStart = start;
    }

    public final void setRangeEnd(int end) {
        this.rangeEnd = end;
    }

    /**
     * Range setters must be called before this, because each request reads the fields here.
     * Example: rangeStart 100 with rangeEnd -1 uses the start-only call. rangeStart -1 starts
     * without a range and ignores rangeEnd.
     */
    public void start() {
        synchronized (this.entries) {
            int size = this.entries.size();
            for (int i = 0; i < size; i++) {
                int keyAt = this.entries.keyAt(i);
                BatchDownloadRequest downloadRequest2 = this.entries.get(keyAt).task;
                if (this.rangeStart > -1) {
                    if (this.rangeEnd > -1) {
                        downloadRequest2.start(keyAt, this.rangeStart, this.rangeEnd, InputCoreManager.getApplication());
                    } else {
                        downloadRequest2.start(keyAt, this.rangeStart, InputCoreManager.getApplication());
                    }
                } else {
                    downloadRequest2.startWithoutRange(keyAt);
                }
            }
        }
    }

    @Override
    public void onStateChange(DownloadItem downloadItem, int state) {
        // Only the finished state is handled. Every other state change is ignored.
        if (state == DownloadItem.STATE_FINISHED) {
            PendingEntry pendingEntry;
            boolean isLast = false;
            synchronized (this.entries) {
                // The entry is found by downloadItem.getKey(), which must equal the id it was
                // stored under.
                int key = downloadItem.getKey();
                pendingEntry = this.entries.get(key);
                // Removing under the lock means only the callback that empties the map sees
                // isLast; the results are added under it too, so that callback reports them all.
                // A repeated state-3 callback for the same key finds no entry.
                this.entries.remove(key);
                if (this.entries.size() == 0) {
                    isLast = true;
                }
                // A null entry means the key was already handled or never belonged to this batch,
                // and nothing is recorded.
                if (pendingEntry != null) {
                    BatchDownloadRequest downloadRequest2 = pendingEntry.task;
                    if (downloadRequest2 != null) {
                        BatchDownloadRequest.FileInfo item = downloadRequest2.getItem();
                        if (item != null) {
                            BatchResult batchResult = new BatchResult();
                            if (downloadItem.isSuccess()) {
                                // The move counts as success only when the cache file exists and
                                // renameTo returns true. A file already at the target is deleted
                                // first, and missing parent directories are created.
                                boolean renamed;
                                File file = new File(item.path);
                                if (file.exists()) {
                                    File target = new File(pendingEntry.originalPath);
                                    File parentFile = target.getParentFile();
                                    if (parentFile != null && !parentFile.exists()) {
                                        parentFile.mkdirs();
                                    }
                                    if (target.exists()) {
                                        target.delete();
                                    }
                                    renamed = file.renameTo(target);
                                } else {
                                    renamed = false;
                                }
                                batchResult.success = renamed;
                            } else if (downloadItem.getState() == 2) {
                                TaskRegistry.deferTask(InputCoreManager.getApplication(), downloadItem);
                            }
                            // The caller's path is put back whether or not the move worked, so the
                            // result always names the requested location.
                            item.path = pendingEntry.originalPath;
                            batchResult.item = item;
                            // The state comes from this batch's request object, not from
                            // downloadItem.
                            batchResult.state = downloadRequest2.getState();
                            if (!batchResult.success) {
                                this.ready = false;
                            }
                            this.results.add(batchResult);
                            // The listener runs while the entries lock is still held.
                            if (isLast && this.listener != null) {
                                this.listener.onBatchDone(this.results, this.ready);
                            }
                        }
                    }
                }
            }
        }
    }
}
