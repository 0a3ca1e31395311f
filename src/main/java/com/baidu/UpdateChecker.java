/*
 * Fetches the cloud address of index 3 plus "fsw" into a private cache file on a new background
 * thread, then reports to the callback on the main thread. download returns true only for a 200
 * answer with at least one byte.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the cell server for the hot-words cell ("fsw"): when one is there it is saved to the
 * private cache file "fsw" and the callback gets {"true"}; otherwise {"false"}. The callback runs
 * on the main thread.
 */
public class UpdateChecker {
    private final UiCallback callback;

    public UpdateChecker(UiCallback callback) {
        this.callback = callback;
    }

    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking network and file work stays off the main thread.
                final boolean ok = download();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // The code mirrors the flag: 0 for success, -1 for failure.
                            callback.toUI(ok ? 0 : -1, new String[] {String.valueOf(ok)});
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download() {
        // With fewer than four addresses or a null fourth one nothing is fetched and the callback
        // gets failure.
        if (CloudStrings.uris == null || CloudStrings.uris.length <= 3 || CloudStrings.uris[3] == null) {
            return false;
        }
        String path = PathManager.getInstance().getPrivateCachePath("fsw");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CloudStrings.uris[3] + "fsw").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 fails before the cache file is created or overwritten.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int n;
            long total = 0;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                total += n;
            }
            out.close();
            in.close();
            // A 200 answer with an empty body counts as failure, though the empty file stays on
            // disk.
            return total > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
