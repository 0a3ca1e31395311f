package com.baidu.input.acgfont;

import com.baidu.DownInstallListener;
import com.baidu.BaseFileUtils;
import com.baidu.FontUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one font's zip to .font/&lt;token&gt;.zip on its own thread, then unpacks it, telling the
 * listener the progress (percent) and the outcome.
 */
public class AcgFontDownInstallRunner implements Runnable {
    public enum ErrorType {
        DOWNLOADING,
        DOWNLOAD_FAILED,
        INSTALL_FAILED,
        SUCCESS,
        CANCELLED
    }

    private final AcgFontInfo info;
    private final String zipPath;
    private final int position;
    private volatile DownInstallListener listener;
    private volatile boolean cancelled;

    public AcgFontDownInstallRunner(AcgFontInfo info, String zipPath, int position) {
        this.info = info;
        this.zipPath = zipPath;
        this.position = position;
    }

    public void start() {
        new Thread(this, "font-" + info.fontToken).start();
    }

    public void registerListener(DownInstallListener l) {
        listener = l;
    }

    public void unregisterListener() {
        listener = null;
    }

    public void cancel() {
        cancelled = true;
    }

    private void report(ErrorType type, String length) {
        DownInstallListener l = listener;
        if (l != null) {
            l.onProcessChanged(type, position, length);
        }
    }

    @Override
    public void run() {
        File tmp = new File(zipPath + ".tmp");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.downloadLink).openConnection();
            long total = conn.getContentLength();
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    report(ErrorType.DOWNLOADING, total > 0 ? String.valueOf(done * 100 / total) : "0");
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            BaseFileUtils.delete(tmp);
            report(ErrorType.DOWNLOAD_FAILED, "0");
            return;
        }
        if (cancelled) {
            BaseFileUtils.delete(tmp);
            report(ErrorType.CANCELLED, "0");
            return;
        }
        File zip = new File(zipPath);
        if (!tmp.renameTo(zip)) {
            BaseFileUtils.delete(tmp);
            report(ErrorType.INSTALL_FAILED, "100");
            return;
        }
        try (InputStream in = new FileInputStream(zip)) {
            FontUtils.extractFontZip(in, zip.getParent() + File.separator, info.fontToken);
            report(ErrorType.SUCCESS, "100");
        } catch (Exception e) {
            report(ErrorType.INSTALL_FAILED, "100");
        }
    }
}
