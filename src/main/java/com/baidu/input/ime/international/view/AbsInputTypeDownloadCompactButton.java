/*
 * Keeps a state and a 0–100 progress value whose changes trigger redraws through invalidate, and
 * runs one HTTP download per startDownLoad call on a new thread. The UI side and the worker share
 * only the volatile canceled flag: performClick or cancelDownload sets it, and the worker checks
 * it after each read. Listener callbacks arrive on the worker thread, and download itself never
 * touches state or progress.
 */
package com.baidu.input.ime.international.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.DownloadStateListener;
import com.baidu.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A small button that downloads an input type's dictionary and shows how far it got. States:
 * 0 idle, 1 downloading, 2 waiting to start. startDownLoad fetches the URL into a file on a
 * background thread and tells the DownloadStateListener (set with setIDownloadState) about
 * start, progress (0-100), completion, failure or cancellation; a click while downloading cancels.
 */
public abstract class AbsInputTypeDownloadCompactButton extends View {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_WAITING = 2;

    private int state = STATE_IDLE;
    private int progress;
    private boolean update;
    /**
     * Volatile so a cancel set on the UI thread is seen by the download thread at its next check.
     */
    private volatile boolean canceled;
    private DownloadStateListener listener;

    public AbsInputTypeDownloadCompactButton(Context context) {
        super(context);
    }

    public AbsInputTypeDownloadCompactButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Returning to idle also zeroes the progress.
        if (state == STATE_IDLE) {
            progress = 0;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0–100: -5 becomes 0 and 130 becomes 100; any progress update also switches
        // the state to downloading.
        this.progress = Math.max(0, Math.min(100, progress));
        if (state != STATE_DOWNLOADING) {
            state = STATE_DOWNLOADING;
        }
        invalidate();
    }

    /** Whether the running download updates an installed dictionary. */
    protected boolean isUpdate() {
        return update;
    }

    public void setIDownloadState(DownloadStateListener listener) {
        this.listener = listener;
    }

    /** Stops a running download; the listener hears onCanceled. */
    public void cancelDownload() {
        canceled = true;
    }

    @Override
    public boolean performClick() {
        // Only a click during a download cancels it; the click still goes on to super, so any
        // click listener runs as well.
        if (state == STATE_DOWNLOADING) {
            cancelDownload();
        }
        return super.performClick();
    }

    /** Downloads url into the file at path. */
    public void startDownLoad(final String url, final String path, boolean isUpdate) {
        // canceled is cleared before the thread starts, so a cancel left from an earlier download
        // does not stop this one.
        update = isUpdate;
        canceled = false;
        setState(STATE_DOWNLOADING);
        // The listener is captured now, so a later setIDownloadState does not reach a download
        // already running.
        final DownloadStateListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, path, l);
            }
        }, "intl-dict-download").start();
    }

    private void download(String url, String path, DownloadStateListener l) {
        // Called on the download thread, before the connection is opened.
        if (l != null) {
            l.onStarted();
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        File file = new File(path);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 becomes an IOException and so ends in onFailed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // -1 when the server sends no length; the percent then stays 0 for the whole download.
            long total = connection.getContentLength();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) >= 0) {
                // Checked each time a block has been read, so a cancel takes effect when the next
                // block arrives; the partial file is closed and deleted.
                if (canceled) {
                    StreamUtils.closeQuietly(out);
                    file.delete();
                    if (l != null) {
                        l.onCanceled();
                    }
                    // Returns without onCompleted; the finally block still closes the input and
                    // the connection.
                    return;
                }
                out.write(buf, 0, n);
                done += n;
                // Example: 4096 of 16384 bytes gives 4096 × 100 / 16384 = 25; the product is taken
                // in long, so large files do not overflow int.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Reports only when the whole percent changes, so a file of known length gives at
                // most 101 calls rather than one per 8 KB block.
                if (percent != lastPercent && l != null) {
                    lastPercent = percent;
                    l.onProgress(percent);
                }
            }
            out.flush();
            StreamUtils.closeQuietly(out);
            // Nulled after closing so the catch block has nothing left to close.
            out = null;
            if (l != null) {
                l.onCompleted();
            }
        } catch (IOException | RuntimeException e) {
            StreamUtils.closeQuietly(out);
            file.delete();
            if (l != null) {
                l.onFailed();
            }
        } finally {
            // Runs on every exit path, the cancel return included.
            StreamUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
