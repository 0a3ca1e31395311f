/*
 * Fetches a theme package descriptor from the cloud API, downloads the zip it points to into the
 * app cache, and unpacks it into the ACG directory. startDownload runs the API request on the
 * shared thread pool, and handleResult stores the descriptor in the static downloadBean.
 * downloadPackage needs that descriptor to be set first. It uses the downloading flag so that only
 * one download runs at a time, because every download writes to the same cache file, and on
 * success it calls unzip. Callbacks use code 0 with "true" or "false" for results and code 40 with
 * a percentage for progress.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.network.bean.ACGDownLoadBean;
import com.baidu.sapi2.base.utils.FileUtil;
import com.baidu.simeji.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AcgDownloader {
    /**
     * Last descriptor from a successful response, shared by every caller; null until one arrives,
     * and replaced even when the response carries null data.
     */
    private static ACGDownLoadBean downloadBean;

    /**
     * Mode sent with the descriptor request; each startDownload call overwrites it.
     */
    private static int mMode = 1;

    // true while no package download is running
    private static volatile AtomicBoolean downloading = new AtomicBoolean(true);

    /**
     * May return null, or a descriptor whose file url is empty, if no usable response has arrived.
     */
    public static ACGDownLoadBean getDownloadBean() {
        return downloadBean;
    }

    /**
     * Passes isAutoDownload as false, so only the presence of a package url is reported; the
     * caller must call downloadPackage afterwards to fetch the file.
     */
    public static void download(int mode, UiCallback callback) {
        startDownload(mode, callback, false);
    }

    private static void startDownload(int mode, final UiCallback callback, final boolean isAutoDownload) {
        mMode = mode;

        ExecutorService pool = ThreadPools.getPoolExecutor();
        CloudApi.getAcgDownload(mMode).subscribeOn(pool).subscribe(new Callback<ResponseBean<ACGDownLoadBean>>() {
            @Override
            public void onSuccess(ResponseBean<ACGDownLoadBean> response) {
                handleResult(response);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A request failure is logged with code 15 and reported to the callback as
                // "false".
                ErrorLogger.report(15, msg);
                if (callback != null) {
                    callback.toUI(0, new String[]{"false"});
                }
            }

            public void handleResult(ResponseBean<ACGDownLoadBean> response) {
                // A null response or a nonzero error code returns without invoking the callback
                // and leaves downloadBean unchanged.
                if (response == null || response.error != 0) {
                    return;
                }
                downloadBean = response.data;
                if (isAutoDownload) {
                    downloadPackage(callback);
                } else {
                    if (callback != null) {
                        boolean hasFile = response.data != null && !TextUtils.isEmpty(response.data.file);
                        callback.toUI(0, new String[]{hasFile ? "true" : "false"});
                    }
                }

                // A missing url is logged in both modes, after the callback has already been told
                // "false" in the manual mode.
                if (response.data == null || TextUtils.isEmpty(response.data.file)) {
                    ErrorLogger.report(15, " download url is null ");
                }
            }
        });
    }

    /**
     * Flattens every entry to its last path segment, so "res/img/a.png" is written as "a.png" in
     * the ACG directory. Directory entries (empty name after the last slash) and names starting
     * with "." are skipped. Any exception returns false and leaves the zip in place; the archive
     * is deleted only after every entry has been written.
     */
    public static boolean unzip(String zipFile) {
        if (TextUtils.isEmpty(zipFile)) {
            return false;
        }
        FileInputStream fis = null;
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try {
            fis = new FileInputStream(zipFile);
            zin = new ZipInputStream(fis);
            ZipEntry entry;
            File desTmp;
            while ((entry = zin.getNextEntry()) != null) {
                String entryName = entry.getName().substring(entry.getName().lastIndexOf("/") + 1);
                if (entryName != null && !"".equals(entryName) && !entryName.startsWith(".")) {
                    // An entry named exactly "skin" is stored under the skin package file name
                    // instead of its own name.
                    if ("skin".equals(entryName)) {
                        desTmp = new File(ThemeUtils.getAcgPath(ThemeUtils.getSkinPackageFileName()));
                    } else {
                        desTmp = new File(ThemeUtils.getAcgPath(entryName));
                    }
                    // mkdir creates only the last directory level, so the ACG parent of that
                    // directory must already exist.
                    if (!desTmp.getParentFile().exists() || !desTmp.getParentFile().isDirectory()) {
                        desTmp.getParentFile().mkdir();
                    }
                    // The stream is reopened for each entry; finally closes whichever one was open
                    // when an exception interrupted the loop.
                    fout = new FileOutputStream(desTmp);
                    if (!desTmp.exists()) {
                        desTmp.createNewFile();
                    }
                    byte[] b = new byte[1024];
                    int c;
                    while ((c = zin.read(b, 0, b.length)) != -1) {
                        fout.write(b, 0, c);
                    }
                    fout.flush();
                    fout.close();
                }

            }
            FileUtil.deleteFile(new File(zipFile));
        } catch (Exception e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(fout);
            StreamUtils.closeQuietly(zin);
            StreamUtils.closeQuietly(fis);
        }
        return true;
    }

    /**
     * Requires the descriptor from a prior request; without a file url it only logs and returns,
     * and the callback is not told.
     */
    public static void downloadPackage(final UiCallback callback) {
        if (downloadBean == null || TextUtils.isEmpty(downloadBean.file)) {
            ErrorLogger.report(15, " download url is null,  hasDownload = " + ThemeUtils.needsAcgDownload());
            return;
        }

        // If another download holds the flag, this call returns at once without any callback.
        if (!downloading.compareAndSet(true, false)) {
            return;
        }
        // Every download uses this single fixed file, which is why the flag above allows only one
        // download at a time.
        final File skinPackage = new File(AppContext.getApplication().getCacheDir().getAbsolutePath() + "/acgfile.zip");
        DownloadRequest.DownloadRequestBuilder builder = new DownloadRequest.DownloadRequestBuilder()
                .setUrl(downloadBean.file).setTargetFile(skinPackage);
        builder.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(long current, long max, boolean reset) {
                // Multiplies before dividing in long arithmetic, so 512 of 2048 bytes gives 51200
                // / 2048 = 25.
                int percent = (int) (current * 100 / max);
                if (callback != null) {
                    callback.toUI(40, new String[]{Integer.toString(percent)});
                }
            }
        });
        DownloadRequest request = builder.build();
        request.execute(new Callback<DownloadRequest.DownloadResult>() {
            @Override
            public void onSuccess(DownloadRequest.DownloadResult result) {
                handleDownload(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Frees the flag for the next download and removes any partial file.
                downloading.set(true);
                FileUtils.delete(skinPackage);
                if (callback != null) {
                    callback.toUI(0, new String[]{"false"});
                }
            }

            public void handleDownload(DownloadRequest.DownloadResult result) {
                // The flag is released before the result is checked; an unsuccessful result
                // returns without a callback.
                downloading.set(true);
                if (result == null || !result.isSuccess()) {
                    return;
                }
                // A successful unzip also deletes the downloaded archive.
                boolean success = unzip(result.getFile().getAbsolutePath());
                if (callback != null) {
                    callback.toUI(0, new String[]{success ? "true" : "false"});
                }
            }
        });
    }


}
