// Stand-in for the browser SDK (not available): downloads the recommended app's package for the
// "open with" screen. A plain HTTP GET (HttpURLConnection) of the URL it is given, written to
// the target file, with progress, pause (the part is kept) and resume (a Range request). The
// download URL is set by the caller (setDownloadUrl); with none set, a start fails.
package com.baidu.browser.sailor.feature.appswitch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BdDownloadHelper {

    public enum DownloadState {
        IDLE, RUNNING, PAUSED, SUCCESS, FAILED
    }

    public interface DownloadListener {
        void onStateChanged(DownloadState state, Bundle data);
    }

    private static BdDownloadHelper instance;
    private final Context context;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private String downloadUrl;
    private File target;
    private volatile boolean running;
    private volatile boolean success;

    private BdDownloadHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        target = new File(this.context.getFilesDir(), "appswitch/app.apk");
    }

    public static synchronized BdDownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BdDownloadHelper(context);
        }
        return instance;
    }

    /** Stops a running download and drops the shared helper. */
    public static synchronized void quit() {
        if (instance != null) {
            instance.running = false;
            synchronized (instance.listeners) {
                instance.listeners.clear();
            }
            instance = null;
        }
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    public void setTargetFile(File file) {
        target = file;
    }

    public File getTargetFile() {
        return target;
    }

    public void addListener(DownloadListener l) {
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(DownloadListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public boolean isDownloadSuccess() {
        return success && target.isFile();
    }

    /** Keeps the id of the current download in the helper's preferences. */
    public void saveDownloadId(String id) {
        SharedPreferences sp = context.getSharedPreferences("appswitch_download", Context.MODE_PRIVATE);
        sp.edit().putString("download_id", id).apply();
    }

    public String getDownloadId() {
        return context.getSharedPreferences("appswitch_download", Context.MODE_PRIVATE).getString("download_id", null);
    }

    public void start() {
        if (running) {
            return;
        }
        if (downloadUrl == null) {
            notify(DownloadState.FAILED, new Bundle());
            return;
        }
        running = true;
        success = false;
        final String url = downloadUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }, "appswitch-download").start();
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        start();
    }

    private void download(String url) {
        HttpURLConnection conn = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new java.io.IOException("can't make " + dir);
            }
            long have = target.isFile() ? target.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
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
            long total = length < 0 ? 0 : have + length;
            long done = have;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target, append)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (!running) {
                        notify(DownloadState.PAUSED, progress(total, done));
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    notify(DownloadState.RUNNING, progress(total, done));
                }
            }
            success = true;
            Bundle b = progress(total, done);
            b.putString("download_path", target.getAbsolutePath());
            notify(DownloadState.SUCCESS, b);
        } catch (Exception e) {
            Bundle b = new Bundle();
            b.putString("download_error", String.valueOf(e.getMessage()));
            notify(DownloadState.FAILED, b);
        } finally {
            running = false;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Bundle progress(long total, long done) {
        Bundle b = new Bundle();
        b.putLong("download_filelength", total);
        b.putLong("download_transferredlength", done);
        return b;
    }

    private void notify(DownloadState state, Bundle data) {
        List<DownloadListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (DownloadListener l : copy) {
            l.onStateChanged(state, data);
        }
    }
}
