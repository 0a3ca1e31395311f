package com.baidu;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads one URL into a file on a background thread and tells a callback the result. It is
 * built with a Builder (also named DownloadRequestBuilder). The file is first written to
 * "target.tmp" and renamed when complete; with resumable set a partial temp file is continued.
 * An md5, when given, must match the file or the download fails.
 *
 * The static fetch method is the HTTP download that the other download tasks share.
 */
public class DownloadRequest {
    /** Failure codes handed to Callback.onFailure. */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_FILE = 2;
    public static final int ERROR_MD5 = 3;
    public static final int ERROR_CANCELLED = 4;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final String url;
    private final File target;
    private final String md5;
    private final boolean resumable;
    private final boolean overwrite;
    private final ProgressListener listener;
    private final boolean forceNetwork;
    private final boolean checkEtag;

    private DownloadRequest(DownloadRequestBuilder builder) {
        this.url = builder.url;
        this.target = builder.target;
        this.md5 = builder.md5;
        this.resumable = builder.resumable;
        this.overwrite = builder.overwrite;
        this.listener = builder.listener;
        this.forceNetwork = builder.forceNetwork;
        this.checkEtag = builder.checkEtag;
    }

    public String getUrl() {
        return url;
    }

    public File getTargetFile() {
        return target;
    }

    public Cancellable start(final Callback<? super Result> callback) {
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code = download(cancelled);
                if (callback == null || cancelled.get()) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess(new Result(true, url, target));
                } else {
                    callback.onFailure(code, "download failed: " + url);
                }
            }
        });
        return new Cancellable() {
            @Override
            public void dispose() {
                cancelled.set(true);
            }

            @Override
            public boolean isDisposed() {
                return cancelled.get();
            }
        };
    }

    /** Like start(Callback); the callback gets the result, or an unsuccessful one on failure. */
    public Cancellable start(final ResponseCallback<? super Result> callback) {
        return start(new Callback<Result>() {
            @Override
            public void onSuccess(Result result) {
                callback.onResponse(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onResponse(new Result(false, url, target));
            }
        });
    }

    public Cancellable execute(Callback<? super Result> callback) {
        return start(callback);
    }

    public Cancellable enqueue(Callback<? super Result> callback) {
        return start(callback);
    }

    private int download(AtomicBoolean cancelled) {
        if (TextUtils.isEmpty(url) || target == null) {
            return ERROR_FILE;
        }
        if (target.exists() && !overwrite && !resumable && md5 != null && md5.equalsIgnoreCase(md5Hex(target))) {
            return 0;
        }
        if (!checkEtag) {
            return fetch(url, target, resumable, md5, listener, cancelled);
        }
        // The server's etag of the last download is kept beside the file: an unchanged file is
        // not downloaded again.
        File etagFile = new File(target.getPath() + ".etag");
        String saved = target.exists() && etagFile.isFile() ? readText(etagFile) : null;
        String etag = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (saved != null) {
                conn.setRequestProperty("If-None-Match", saved);
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return 0;
            }
            etag = conn.getHeaderField("ETag");
        } catch (IOException e) {
            return ERROR_NETWORK;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        int code = fetch(url, target, resumable, md5, listener, cancelled);
        if (code == 0 && etag != null) {
            writeText(etagFile, etag);
        } else if (code == 0) {
            etagFile.delete();
        }
        return code;
    }

    private static String readText(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] data = new byte[(int) file.length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return new String(data, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeText(File file, String text) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
        }
    }

    /**
     * Downloads url into target through "target.tmp". Returns 0 on success, otherwise one of the
     * ERROR codes. listener (may be null) hears the bytes so far and the total (-1 if unknown).
     */
    public static int fetch(String url, File target, boolean resumable, String md5,
                            ProgressListener listener, AtomicBoolean cancelled) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return ERROR_FILE;
        }
        File temp = new File(target.getPath() + ".tmp");
        long offset = resumable && temp.exists() ? temp.length() : 0;
        if (!resumable && temp.exists()) {
            temp.delete();
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                return ERROR_NETWORK;
            }
            if (status == HttpURLConnection.HTTP_OK) {
                offset = 0;
            }
            long length = conn.getContentLength();
            long total = length < 0 ? -1 : length + offset;
            RandomAccessFile out = new RandomAccessFile(temp, "rw");
            InputStream in = conn.getInputStream();
            try {
                out.setLength(offset);
                out.seek(offset);
                byte[] buffer = new byte[8192];
                long done = offset;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled != null && cancelled.get()) {
                        return ERROR_CANCELLED;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done, total, false);
                    }
                }
                if (listener != null) {
                    listener.onProgress(done, total, true);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            return ERROR_NETWORK;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(md5Hex(temp))) {
            temp.delete();
            return ERROR_MD5;
        }
        if (target.exists()) {
            target.delete();
        }
        return temp.renameTo(target) ? 0 : ERROR_FILE;
    }

    /** The MD5 of a file as lower-case hex, or null when it can't be read. */
    public static String md5Hex(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies a file; used when a download lands in a cache and is then moved. */
    static boolean copy(File from, File to) {
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Builds a DownloadRequest; each setter has a short and a set- name. */
    public static class DownloadRequestBuilder {
        private String url;
        private File target;
        private String md5;
        private boolean resumable;
        private boolean overwrite;
        private ProgressListener listener;
        private boolean forceNetwork;
        private boolean checkEtag;

        public DownloadRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public DownloadRequestBuilder setUrl(String url) {
            return url(url);
        }

        public DownloadRequestBuilder target(File file) {
            this.target = file;
            return this;
        }

        public DownloadRequestBuilder file(File file) {
            return target(file);
        }

        public DownloadRequestBuilder setTargetFile(File file) {
            return target(file);
        }

        public DownloadRequestBuilder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public DownloadRequestBuilder setMd5(String md5) {
            return md5(md5);
        }

        public DownloadRequestBuilder resumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public DownloadRequestBuilder setResumable(boolean resumable) {
            return resumable(resumable);
        }

        public DownloadRequestBuilder overwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        public DownloadRequestBuilder listener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadRequestBuilder setProgressListener(ProgressListener listener) {
            return listener(listener);
        }

        /** Marks a download the program needs (DownloadManager hands it on); every download runs on a
         *  metered network too: the callers ask the person first where they mean to. */
        public DownloadRequestBuilder setForceNetwork(boolean force) {
            this.forceNetwork = force;
            return this;
        }

        /** Asks the server whether the file changed since the last download (its etag). */
        public DownloadRequestBuilder checkEtag(boolean check) {
            this.checkEtag = check;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }

    public static class Builder extends DownloadRequestBuilder {
    }

    /** The outcome of a download: whether it succeeded, the URL and the file. */
    public static class DownloadResult {
        private final boolean success;
        private final String url;
        private final File file;

        public DownloadResult(boolean success, String url, File file) {
            this.success = success;
            this.url = url;
            this.file = file;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getUrl() {
            return url;
        }

        public File getFile() {
            return file;
        }

        public File getTargetFile() {
            return file;
        }
    }

    public static class Result extends DownloadResult {
        public Result(boolean success, String url, File file) {
            super(success, url, file);
        }
    }

    /** What to download and where: the same as BatchDownloadRequest.FileInfo. */
    public static class DownloadItem extends BatchDownloadRequest.FileInfo {
        public DownloadItem() {
        }

        public DownloadItem(String url, String path) {
            super(url, path);
        }

        public DownloadItem(String url, String path, boolean resumable) {
            super(url, path);
            this.resumable = resumable;
        }

        public DownloadItem(String url, String path, String md5, int size) {
            super(url, path, md5, size);
        }
    }

    public static class Item extends DownloadItem {
        public Item(String url, String path) {
            super(url, path);
        }
    }

    public static class Params extends DownloadItem {
        public Params(String url, String path) {
            super(url, path);
        }
    }
}
