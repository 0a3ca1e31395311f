package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A registry task that downloads one or more files (FileInfo: URL, path, md5, size). The files are
 * fetched one after the other on a background thread; progress runs over all of them. A network
 * failure ends it with state 2, so the caller may defer it until the network is back.
 */
public class BatchDownloadRequest extends DownloadItem {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final List<FileInfo> entries = new ArrayList<FileInfo>();
    private DownloadStatusListener downloadListener;
    private AtomicBoolean cancelFlag;

    /** Sets the one file to download. */
    public BatchDownloadRequest withItem(FileInfo info) {
        entries.clear();
        if (info != null) {
            entries.add(info);
        }
        return this;
    }

    public BatchDownloadRequest setup(FileInfo info) {
        return withItem(info);
    }

    public void setItem(FileInfo info) {
        withItem(info);
    }

    public void setRequest(FileInfo info) {
        withItem(info);
    }

    /** Adds one more file to download. */
    public BatchDownloadRequest addEntry(FileInfo info) {
        if (info != null) {
            entries.add(info);
        }
        return this;
    }

    /** The (first) file of this download. */
    public FileInfo getItem() {
        return entries.isEmpty() ? null : entries.get(0);
    }

    public FileInfo getFileInfo() {
        return getItem();
    }

    public void setDownloadListener(DownloadStatusListener listener) {
        this.downloadListener = listener;
    }

    /** Runs it under the id when the network level is at least netLevel, else defers it. */
    public void start(int key, int netLevel, Context context) {
        startOnNetwork(key, netLevel, context);
    }

    /** Like start(key, netLevel, context); the lower of the two levels is what it needs. */
    public void start(int key, int netLevel, int altNetLevel, Context context) {
        startOnNetwork(key, Math.min(netLevel, altNetLevel), context);
    }

    /** Runs it under the id whatever the network. */
    public void startDirect(int key) {
        execute(key);
    }

    public void startWithoutRange(int key) {
        execute(key);
    }

    /** Runs it under the id; priority is the network level it needs, kind is not used here. */
    public void setup(int priority, int kind, Context context) {
        startOnNetwork(getItem() == null ? 0 : getItem().hashCode(), priority, context);
    }

    @Override
    public boolean hasSource() {
        return !entries.isEmpty();
    }

    @Override
    public void start() {
        if (entries.isEmpty()) {
            complete(false);
            return;
        }
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        cancelFlag = cancelled;
        onStarted();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(cancelled);
            }
        });
    }

    private void download(AtomicBoolean cancelled) {
        final int count = entries.size();
        for (int i = 0; i < count; i++) {
            FileInfo info = entries.get(i);
            if (TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.path)) {
                errorState = 3;
                finish(false);
                return;
            }
            final int index = i;
            ProgressListener listener = new ProgressListener() {
                private int last = -1;

                @Override
                public void onProgress(long done, long total, boolean end) {
                    if (total <= 0) {
                        return;
                    }
                    int percent = (int) ((index * 100L + done * 100L / total) / count);
                    if (percent != last) {
                        last = percent;
                        setProgress(percent);
                    }
                }
            };
            int code = com.baidu.DownloadRequest.fetch(info.url, new File(info.path), info.resumable, info.md5,
                    listener, cancelled);
            if (cancelled.get()) {
                return;
            }
            if (code != 0) {
                errorState = code == com.baidu.DownloadRequest.ERROR_NETWORK ? 2 : 3;
                finish(false);
                return;
            }
        }
        finish(true);
    }

    private void finish(boolean ok) {
        complete(ok);
    }

    @Override
    public void stop() {
        if (cancelFlag != null) {
            cancelFlag.set(true);
        }
    }

    @Override
    protected void notifyState(int state) {
        super.notifyState(state);
        DownloadStatusListener listener = downloadListener;
        if (listener != null) {
            listener.onDownloadStatus(this, state);
        }
    }

    /** Whether the file exists and, when an md5 is given, matches it. */
    public static boolean verifyFile(File file, String md5) {
        if (file == null || !file.isFile()) {
            return false;
        }
        return TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(com.baidu.DownloadRequest.md5Hex(file));
    }

    public static boolean verifyMd5(File file, String md5) {
        return verifyFile(file, md5);
    }

    /** What to download and where. */
    public static class FileInfo {
        public String url;
        public String path;
        public String md5;
        public int size;
        public String displayName;
        public String inputSign;
        public String sourceTag;
        /** Download in the background, with no notification. */
        public boolean background;
        /** Check the server's ketag of the file. */
        public boolean cketTag;
        public boolean ketagCheck;
        /** Save into a public folder, where other apps see it. */
        public boolean isPublic;
        /** Continue a partial file. */
        public boolean resumable;
        public boolean showProgress = true;
        /** Use a cached copy when there is one. */
        public boolean useCache = true;
        /** The key under which the finished download is recorded. */
        public String recordKey;

        public FileInfo() {
        }

        public FileInfo(String url, String path) {
            this.url = url;
            this.path = path;
        }

        public FileInfo(String url, String path, String md5, int size) {
            this(url, path);
            this.md5 = md5;
            this.size = size;
        }

        @Override
        public int hashCode() {
            return ((url == null ? 0 : url.hashCode()) * 31) + (path == null ? 0 : path.hashCode());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof FileInfo)) {
                return false;
            }
            FileInfo other = (FileInfo) o;
            return TextUtils.equals(url, other.url) && TextUtils.equals(path, other.path);
        }
    }

    public static class DownloadItem extends FileInfo {
        public DownloadItem() {
        }

        public DownloadItem(String url, String path) {
            super(url, path);
        }

        public DownloadItem(String url, String path, String md5, int size) {
            super(url, path, md5, size);
        }
    }

    public static class Entry extends FileInfo {
        public Entry(String url, String path) {
            super(url, path);
        }

        public Entry(String url, String path, String md5, int size) {
            super(url, path, md5, size);
        }
    }

    public static class FileEntry extends FileInfo {
        public FileEntry(String url, String path) {
            super(url, path);
        }
    }

    public static class DownloadRequest extends FileInfo {
        public DownloadRequest(String url, String path) {
            super(url, path);
        }
    }
}
