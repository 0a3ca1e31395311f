// Stand-in for the download SDK (not available): the download manager. Each download is a plain HTTP
// GET of its URL (HttpURLConnection) into mSavepath/mFilename, on a background thread; a paused
// download keeps its part and resumes with a Range request.
package com.baidu.down.request.taskmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BinaryTaskMng {
    private final List<TaskObserver> observers = new ArrayList<>();
    private final Map<String, FileMsg> running = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private volatile boolean released;

    public synchronized void addObserver(TaskObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(TaskObserver observer) {
        observers.remove(observer);
    }

    boolean isReleased() {
        return released;
    }

    private synchronized List<TaskObserver> observers() {
        return new ArrayList<>(observers);
    }

    private static String key(String url, long id) {
        return url + "#" + id;
    }

    public void startDownload(final FileMsg msg) {
        if (released || msg == null || msg.mUrl == null) {
            return;
        }
        final String key = key(msg.mUrl, msg.mId);
        if (running.putIfAbsent(key, msg) != null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(key, msg);
            }
        });
    }

    private void download(String key, FileMsg msg) {
        HttpURLConnection conn = null;
        try {
            File dir = new File(msg.mSavepath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new java.io.IOException("can't make " + dir);
            }
            String name = msg.mFilename;
            if (name == null || name.isEmpty()) {
                name = new File(new URL(msg.mUrl).getPath()).getName();
            }
            File target = new File(dir, name);
            long have = target.isFile() ? target.length() : 0;
            conn = (HttpURLConnection) new URL(msg.mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new java.io.IOException("HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                have = 0;
            }
            long length = conn.getContentLengthLong();
            msg.mCurrentLength = have;
            msg.mTotalLength = length < 0 ? -1 : have + length;
            for (TaskObserver o : observers()) {
                o.onDownloadStart(msg);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target, append)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (!running.containsKey(key)) {
                        for (TaskObserver o : observers()) {
                            o.onDownloadPause(msg);
                        }
                        return;
                    }
                    out.write(buf, 0, n);
                    msg.mCurrentLength += n;
                    for (TaskObserver o : observers()) {
                        o.onDownloadProgress(msg);
                    }
                }
            }
            for (TaskObserver o : observers()) {
                o.onDownloadSuccess(msg);
            }
        } catch (Exception e) {
            for (TaskObserver o : observers()) {
                o.onDownloadFail(msg, String.valueOf(e.getMessage()));
            }
        } finally {
            running.remove(key);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void pauseDownload(String url, long id) {
        running.remove(key(url, id));
    }

    public void pauseAllTask() {
        running.clear();
    }

    public void release() {
        released = true;
        running.clear();
        executor.shutdown();
        synchronized (this) {
            observers.clear();
        }
    }
}
