/*
 * Runs one theme download-then-install cycle through a single shared instance. downloadTheme looks
 * the theme up by file name, downloads its url into a cache file and reports through toUI(int,
 * String[]) with flag 10; on success that handler moves the file to the theme's path and reloads
 * it. startInstall then runs a ThemeApplyTask, which reports back through toUI(int, int); that
 * handler marks the installed theme, clears all pending state and broadcasts an action to hide the
 * silent-install progress. pendingTheme, downloadPath and installThread carry state between these
 * calls, so startInstall needs a pendingTheme left by an earlier download.
 */
package com.baidu;

import android.support.v4.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.theme.ThemeInfo;

import java.io.File;
import java.io.IOException;

/**
 * 管理皮肤的下载工作，并完成安装
 *
 */
public class ThemeDownloader implements UiCallback, TaskProgressCallback{

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ThemeDownloader instance = null;

    private String themeFileName;
    private String downloadPath = null;

    /**
     * installing is true from startInstall until the install callback resets it.
     */
    private boolean installing;
    /**
     * Set only when the downloaded theme carries the same token as the theme currently in use.
     */
    private boolean installApplied;
    private ThemeApplyTask installThread;
    private DownloadRequest downloadTask;
    private ThemeInfo pendingTheme;

    public boolean isInstalling() {
        return installing;
    }

    public boolean isInstallApplied() {
        return installApplied;
    }

    public static ThemeDownloader getInstance() {
        if (instance == null) {
            synchronized (ThemeDownloader.class) {
                if (instance == null) {
                    instance = new ThemeDownloader();
                }
            }
        }

        return instance;
    }

    private ThemeDownloader() {
    }

    /**
     * 开始下载
     */
    public void downloadTheme(final String fileName) {

        // Storage directories are initialized first; if storage is still not ready, no state is
        // recorded and no download starts.
        EmojiInitializer.initStorageDirs(AppContext.getApplication());
        if (!AppContext.storageReady) {
            return;
        }

        themeFileName = fileName;
        // pendingTheme is dereferenced below for its url, so the name must match a theme
        // ThemeManager knows.
        pendingTheme = ThemeManager.getInstance().getThemeByName(themeFileName);

        // download to cache
        try {
            // The cache file is skin_cache/ plus the file name; without storage permission the
            // method returns after pendingTheme has already been replaced.
            downloadPath = PathManager.getInstance().getGlobalExternalPath("skin_cache/") + themeFileName;
        } catch (StoragePermissionException e) {
            return;
        }

        // A leftover file from an earlier attempt is removed before downloading.
        File zipfile = new File(downloadPath);
        if (zipfile.exists()) {
            zipfile.delete();
        }

        // Captured copies let handleResult restore downloadPath and pendingTheme to this request's
        // values before toUI reads them.
        final String path = downloadPath;
        final ThemeInfo theme = pendingTheme;
        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        builder.overwrite(true);
        builder.url(pendingTheme.url);
        builder.file(new File(downloadPath));
        downloadTask = builder.build();
        downloadTask.start(new Callback<DownloadRequest.Result>() {

            @Override
            public void onSuccess(DownloadRequest.Result result) {
                handleResult(result);
            }

            @Override
            public void onFailure(int status, String msg) {
                // "false" makes toUI only drop downloadTask.
                toUI(10, new String[] { "false", path });
            }
            
            public void handleResult(DownloadRequest.Result result) {
                downloadPath = path;
                pendingTheme = theme;
                // val[0] carries success as the text "true" or "false" and val[1] the downloaded
                // file path.
                toUI(10, new String[] { result.isSuccess() ? "true" : "false", path });
            }
        });
    }

    /**
     * 开始安装
     */
    public void startInstall() {
        // apply theme
        installing = true;
        installThread = new ThemeApplyTask(this, pendingTheme, AppContext.getApplication());
        installThread.start();
    }

    /**
     * 打开ImeUpdateActivity安装皮肤
     * 
     */
    @SuppressLint("InlinedApi")
    public void openInstallActivity(Context ctx) {
        Intent intent = new Intent(ctx, ImeUpdateActivity.class);
        intent.putExtra("type", (byte) 30);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        ctx.startActivity(intent);
    }

    /**
     * 处理下载结果
     */
    @Override
    public void toUI(int flag, String[] val) {
        // Any result other than "true" just drops the request; installApplied and pendingTheme
        // keep their values.
        if (val == null || !val[0].equals("true")) {
            downloadTask = null;
            return;
        }
        
        if (flag == 10) {
            boolean failed = true;
            // The download is moved to pendingTheme.path by rename, falling back to copy and then
            // delete of the source when rename returns false; a failed copy leaves failed true.
            if (downloadPath != null) {
                File src = new File(downloadPath);
                File dst = new File(pendingTheme.path);
                if (src.exists()) {
                    if (!src.renameTo(dst)) {
                        try {
                            // 重命名失败时复制文件
                            BaseFileUtils.copy(src, dst);
                            src.delete();
                            failed = false;
                        } catch (IOException e) {
                        }
                    } else {
                        failed = false;
                    }
                }
            }
            downloadPath = null;

            if (failed) {
                installApplied = false;
                return;
            } else {
                ThemeInfo local = ThemeManager.getInstance().getCurrentTheme();
                // applied is true only when both tokens are non-null and equal, i.e. the download
                // replaces the theme now in use.
                boolean applied = (pendingTheme.token != null && local != null)
                        ? pendingTheme.token.equals(local.token) : false;
                pendingTheme.reload(pendingTheme.path, true);

                // After reload, a state other than 3 or 4 deletes the theme instead of marking it
                // applied.
                boolean undownloaded =
                        pendingTheme.state != 3 && pendingTheme.state != 4;
                if (undownloaded) {
                    ThemeManager.getInstance().deleteTheme(pendingTheme, true);
                } else if (applied) {
                    installApplied = true;
                }
            }
        }
        downloadTask = null;
    }

    /**
     * 安装结果回调
     */
    @Override
    public void toUI(int msg, int result) {
        if (msg == 101) {
            boolean failed = true;
            // Success needs both a live installThread and result 1; the installed entry is looked
            // up by token plus one of two extensions chosen by whether type is 4, and its state is
            // set to 3.
            if (installThread != null && result == 1) {
                String internalName = pendingTheme.token
                        + (pendingTheme.type == 4 ? SkinResources.extArray[1]
                                        : SkinResources.extArray[11]);
                ThemeInfo installed =
                        ThemeManager.getInstance().getThemeByName(internalName);
                installed.state = 3;
                failed = false;
            }
            
            if (failed) {
                ThemeManager.getInstance().deleteTheme(pendingTheme, true);
            }
        } 
        
        // This reset runs for every msg value, not only 101, so any callback ends the install
        // cycle.
        installThread = null;
        installing = false;
        installApplied = false;
        themeFileName = null;
        pendingTheme = null;
        
        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        Intent intent = new Intent();
        intent.setAction("com.baidu.input.silent.install.ACTION_HIDE_SILENT_PROGRESS");
        LocalBroadcastManager.getInstance(AppContext.getApplication()).sendBroadcast(intent);
    }
}
