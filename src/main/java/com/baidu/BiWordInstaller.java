/*
 * Installs, upgrades or removes the bi-word dictionary through the numeric `state` machine of
 * ProgressAlertTask. The constructor compares the requested version with the input core's gram
 * version and chooses one path: a local copy from a companion package, an uninstall prompt, an
 * upgrade dialog, or a server check. The server check supplies a link, size and token, and
 * startDownload fetches into a private cache file, sending progress and results to the UI handler
 * through toUI. onMessage checks the finished file by size and MD5, then hands it to
 * DictImportTask, whose outcome arrives in onProgressUpdate. run() turns the current state into
 * the matching dialog and passes unknown states to super.run().
 */
package com.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public final class BiWordInstaller extends ProgressAlertTask {
    /**
     * Download link from the server check; kept for retries and restarts, and once set it makes
     * checkAndDownload skip the check.
     */
    private String dlink;
    /**
     * Expected size in bytes reported by the server; while it is 0 the length test in onMessage
     * never asks for a retry.
     */
    private int fileSize;
    /**
     * Set only by copyFromPlugin after a complete copy; read for the final alert and for the
     * activity result.
     */
    private boolean installed = false;
    /**
     * Number of state-42 restarts so far; onMessage stops retrying once it reaches 5.
     */
    private int retryCount = 0;
    /**
     * Download target in the private cache; assigned only on the network path, not for a local
     * install.
     */
    private String tempPath;
    /**
     * Expected checksum from the server, compared in onMessage with the MD5 the core computes for
     * the downloaded file.
     */
    private String token;
    /**
     * Request type passed to the server check; when the dictionary is already present, type 1 or 2
     * offers an upgrade and any other value offers removal.
     */
    private int type;
    /**
     * Handle of the running download; set to null or disposed by clean() and by a restart, which
     * makes pending progress runnables return early.
     */
    private Cancellable downloadTask;
    private AlertDialog dialog;
    /**
     * Core gram version, read once in the constructor; -1 until that read.
     */
    private int gramVersion = -1;

    /**
     * A non-negative wordVersion counts as installed when it does not exceed the core version:
     * with wordVersion 5 and gramVersion 7 it is installed. A negative wordVersion falls back to
     * the global installed flag.
     */
    public BiWordInstaller(Context context, int wordVersion, String dl,
                           boolean localInstall, int type) {
        super(context);
        boolean hasInstalled;
        // Calls on the shared inputCore are made while holding its lock, as elsewhere in this
        // class.
        synchronized (AppContext.inputCore) {
            gramVersion = AppContext.inputCore.PlGetGramVersion();
        }
        if (wordVersion >= 0) {
            hasInstalled = wordVersion <= gramVersion;
        } else {
            hasInstalled = AppContext.biWordInstalled;
        }
        if (localInstall) {
            if (!hasInstalled) {
                // State 36 makes the posted run() copy the dictionary from the companion package
                // and then report the outcome.
                state = 36;
                buildProgress((byte) 51, messages[13]);
                if (handler != null) handler.post(this);
            } else {
                // Already installed locally, so only an informational alert with a cancel button
                // is shown.
                buildAlert((byte) 51, messages[16], 0, 0,
                        R.string.bt_cancel);
            }
        } else {
            tempPath = PathManager.getInstance().getPrivateCachePath(CloudStrings.iptFiles[13]);
            this.type = type;
            if (hasInstalled) {
                if (type == 1 || type == 2) {
                    NetworkHelper.init(AppContext.getApplication());
                    // On first run the consent activity is launched and the next step waits for
                    // its answer: agreeing continues, cancelling finishes this task.
                    if (AppContext.isFirstRun()) {
                        ActivityLauncher.launchByCode(AppContext.imeService, (byte) 37, "12");
                        ImeUserExperienceActivity.ConsentListener consentListener = new ImeUserExperienceActivity.ConsentListener() {
                            @Override
                            public void onAgree(byte flag) {
                                showUpgradeDialog(context, gramVersion);
                            }

                            @Override
                            public void onCancel(byte flag) {
                                finish();
                            }
                        };
                        // The listener goes into a static field that the consent activity reads,
                        // so only the most recent pending listener is kept.
                        ImeUserExperienceActivity.consentListener = consentListener;
                    } else {
                        showUpgradeDialog(context, gramVersion);
                    }
                } else {
                    showUninstallPrompt();
                }
            } else {
                // Not installed yet, so the server check is made with version 0 rather than the
                // current gram version.
                NetworkHelper.init(AppContext.getApplication());
                if (AppContext.isFirstRun()) {
                    ActivityLauncher.launchByCode(AppContext.imeService, (byte) 37, "12");
                    ImeUserExperienceActivity.ConsentListener consentListener = new ImeUserExperienceActivity.ConsentListener() {
                        @Override
                        public void onAgree(byte flag) {
                            checkAndDownload(0);
                        }

                        @Override
                        public void onCancel(byte flag) {
                            finish();
                        }
                    };
                    ImeUserExperienceActivity.consentListener = consentListener;
                } else {
                    checkAndDownload(0);
                }
            }
        }
    }

    /**
     * Builds the dialog only when the context is an Activity; for any other context no dialog is
     * shown.
     */
    private void showUpgradeDialog(Context context, int gramVersion) {
        String versionText = context.getResources().getString(R.string.ciku_biword_ver) + gramVersion;
        if (context instanceof Activity) {
            Context themed = AppContext.wrapContext(context);
            // Falls back to a plain dialog theme when wrapContext does not return a themed
            // context.
            if (!(themed instanceof ContextThemeWrapper)) {
                themed = new ContextThemeWrapper(context, android.R.style.Theme_Dialog);
            }
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(themed);
            builder.setTitle(R.string.app_name);
            builder.setMessage(versionText);
            builder.setIcon(R.drawable.noti);
            builder.setPositiveButton(R.string.bt_upgrade, clickListener);
            builder.setNegativeButton(R.string.bt_back, clickListener);
            dialog = builder.create();
            // The dialog cannot be dismissed by back or an outside touch, so one of its two
            // buttons must close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            FontUtils.showDialog(dialog);
        }
    }

    /**
     * Shared by both upgrade buttons. Back only attaches this task as the dismiss listener, so the
     * dismissal that follows the click reaches the task. Upgrade starts a server check from the
     * current gram version.
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    BiWordInstaller.this.dialog.setOnDismissListener(BiWordInstaller.this);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    checkAndDownload(gramVersion);
                    break;
            }
        }
    };

    private void checkAndDownload(int currentVersion) {
        // Requires a network state above 0 and a mounted SD card; otherwise it shows a toast and
        // finishes the task.
        if (AppContext.networkState <= 0) {
            ToastUtil.show(context, R.string.str_network_unavailable, 0);
            finish();
            return;
        }
        if (!AppContext.sdcardMounted) {
            ToastUtil.show(context, R.string.sdcard_removed, 0);
            finish();
            return;
        }
        // Before starting, clears the task and notification registered under id 68, resets setting
        // 1913 and deletes the private "notification" file.
        TaskRegistry.cancelTask(68);
        NotificationManager nm = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(68);
        AppContext.coreSettings.setInt(1913, 0);
        FileHelper.delete(PathManager.getInstance().getPrivateFilesPath("notification"));
        // Token and size from an earlier attempt are cleared so they are not applied to this one.
        token = null;
        fileSize = 0;
        // Without a link, shows a waiting progress dialog (state 31) and asks the server; with a
        // link, downloads again straight away.
        if (dlink == null) {
            state = 31;
            buildProgress((byte) 51,
                    CloudStrings.getInfoWithWaiting((byte) 21));
            requestCheck(currentVersion);
        } else {
            startDownload(dlink, true);
        }
    }

    /**
     * Asks the server for the dictionary matching currentVersion, the gram category version and
     * type. The reply fixes the link, token and size, or ends in state 1 or 6.
     */
    private void requestCheck(final int currentVersion) {
        RequestHelper.queryBiWordCheck(currentVersion, CateRequest.gramCateVersion, type,
                new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleBean((CheckBiWordCkBean) result);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        File tmpFile = getTempFile();
                        // A failed request ends in state 1 and discards any partial download.
                        state = 1;
                        deleteFile(tmpFile);
                        if (handler != null) handler.post(BiWordInstaller.this);
                    }

                    void handleBean(CheckBiWordCkBean result) {
                        File tmpFile = getTempFile();
                        if (result.status > 0) {
                            try {
                                // A positive size lets a partial download resume. Its share
                                // becomes the starting progress: 3,000 of 12,000 bytes gives 25. A
                                // file at least as large as expected is deleted and progress
                                // starts at 0.
                                if (result.filesize > 0) {
                                    fileSize = result.filesize;
                                    if (tmpFile.exists()) {
                                        if (fileSize <= tmpFile.length()) {
                                            deleteFile(tmpFile);
                                            baseProgress = 0;
                                        } else {
                                            baseProgress = (int) (tmpFile.length()
                                                    * 100L / fileSize);
                                        }
                                    }
                                }
                            } catch (final Exception e) {

                            }
                            // Any exception above is swallowed, and the download still starts with
                            // whatever size and progress were already set.
                            token = result.token;
                            dlink = result.dlink;
                            startDownload(result.dlink, true);
                        } else {
                            // A status of 0 or below moves to state 6 and removes the partial
                            // file.
                            state = 6;
                            deleteFile(tmpFile);
                        }

                        // State 6 is posted after 300 ms; other states are posted at once.
                        if (6 == state) {
                            if (handler != null)
                                handler.postDelayed(BiWordInstaller.this, 300);
                        } else if (handler != null) {
                            handler.post(BiWordInstaller.this);
                        }
                    }
                });
    }

    /**
     * A null or missing file is ignored, and the result of delete is not checked.
     */
    private void deleteFile(File curTmp) {
        if (curTmp == null || !curTmp.exists()) {
            return;
        }
        curTmp.delete();
    }

    private File getTempFile() {
        return new File(tempPath);
    }

    private void showUninstallPrompt() {
        // State 30 makes shouldFinish remove the installed dictionary when the prompt closes.
        state = 30;
        buildAlert((byte) 51,
                context.getString(R.string.ciku_del_biword), R.string.bt_unins,
                R.string.bt_cancel, 0);
    }

    /**
     * Starts a resumable download into tempPath, so an existing partial file is continued.
     * Progress becomes a percentage sent as message 40, completion is sent as message 68, and the
     * state is set to 32.
     */
    private void startDownload(String url, boolean isProgress) {
        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        builder.resumable(true).url(url).target(new File(tempPath));
        downloadTask = builder.listener(new ProgressListener() {
            @Override
            public void onProgress(final long received, final long total, boolean isFinished) {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadTask == null || downloadTask.isDisposed()) {
                            return;
                        }

                        // Percentage of the expected total: 512 of 2048 bytes gives 25.
                        int progress = (int) (received * 100L / total);
                        toUI(40, new String[]{Integer.toString(progress)});
                    }
                });
            }
        }).build().start(new Callback() {
            @Override
            public void onSuccess(Object result) {
                onDownloadResult((DownloadRequest.DownloadResult) result);
            }

            @Override
            public void onFailure(final int code, String message) {
                postToUi(new Runnable() {

                    @Override
                    public void run() {
                        // the download instance was closed: restart from scratch
                        if (code == 36609) {
                            // "-1" is the marker setProgressFromText uses to delete the file and
                            // restart the download.
                            toUI(40, new String[]{"-1"});
                        } else {
                            toUI(68, new String[]{"false"});
                        }
                    }
                });
            }

            void onDownloadResult(final DownloadRequest.DownloadResult res) {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        if (res.isSuccess()) {
                            // Success carries the file path as the second argument, which
                            // onMessage passes on to the import.
                            toUI(68, new String[]{"true", tempPath});
                        } else {
                            toUI(68, new String[]{"false"});
                        }
                    }
                });
            }
        });

        // A retry passes isProgress false, so state 32 is set but the progress dialog is not
        // rebuilt.
        state = 32;
        if (isProgress && handler != null) {
            handler.post(this);
        }
    }

    /**
     * Runnables are dropped when there is no handler.
     */
    private void postToUi(Runnable run) {
        if (handler == null) {
            return;
        }

        handler.post(run);
    }

    @Override
    public void run() {
        // Nothing is done once the task has stopped running.
        if (!running) return;
        switch (state) {
            case 32: {
                dismissProgress(true);
                styleDirty = true;
                buildProgress((byte) 51,
                        CloudStrings.getInfoWithWaiting((byte) 21));
                // The rebuilt dialog starts from the progress value already recorded.
                progressDialog.setProgress(progress);
            }
            break;
            case 33: {
                if (progressDialog != null) {
                    progressDialog.setMessage(
                            context.getString(R.string.noti_installing));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // While importing, the dialog shows a spinner and its negative button is
                    // hidden.
                    progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                }
            }
            break;

            case 36:
                // The copy runs on the handler thread before the result alert is built.
                copyFromPlugin();
                dismissProgress(true);
                if (installed) {

                    buildAlert((byte) 51, messages[84], 0, 0, R.string.bt_confirm);
                } else {
                    buildAlert((byte) 51,
                            context.getString(R.string.ciku_biword) + context.getString(R.string.noti_install_fail), 0, 0,
                            R.string.bt_confirm);
                }
                break;
            case 34:
                dismissProgress(true);
                // State 1 after the success or failure alert.
                state = 1;
                buildAlert((byte) 51, context.getString(R.string.noti_install_ok), 0, 0,
                        R.string.bt_confirm);
                break;
            case 35:
                dismissProgress(true);
                state = 1;
                buildAlert((byte) 51, context.getString(R.string.noti_install_fail), 0, 0,
                        R.string.bt_confirm);
                break;
            case 42:
                ++retryCount;
                if (progressDialog != null) {
                    // A retry continues from the progress the dialog currently shows.
                    baseProgress = progressDialog.getProgress();
                }
                startDownload(dlink, false);
                break;
            default:
                super.run();
        }
    }

    /**
     * Scans installed packages for the first one whose name has the fixed prefix and whose
     * signature matches this app's, then copies the dictionary file from it into private storage.
     */
    private void copyFromPlugin() {
        List<PackageInfo> packages = context.getPackageManager().
                getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo pi : packages) {
                String pkg = pi.applicationInfo.packageName;
                if (!pkg.startsWith("com.baidu.input.core")) continue;
                // Only a plugin signed as this app is trusted to supply the dictionary.
                if (context.getPackageManager().checkSignatures(context.getPackageName(), pkg)
                        != PackageManager.SIGNATURE_MATCH) continue;
                Context pc = null;
                try {
                    pc = context.createPackageContext(pkg,
                            Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                } catch (final PackageManager.NameNotFoundException e) {
                    // A package whose context cannot be created is skipped and the scan goes on.
                    continue;
                }
                if (null != pc) {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = BaseFileUtils.openFile(pc, CloudStrings.iptFiles[13]);
                        fos = context.openFileOutput(CloudStrings.iptFiles[13],
                                Context.MODE_PRIVATE);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        is.close();
                        fos.close();
                        installed = true;
                    } catch (final Exception e) {
                        // A failed copy closes the output and deletes the partly written private
                        // file, leaving installed false.
                        StreamUtils.closeQuietly(fos);
                        if (fos != null) context.deleteFile(CloudStrings.iptFiles[13]);
                    } finally {
                        StreamUtils.closeQuietly(is);
                        StreamUtils.closeQuietly(fos);
                    }
                }

                // The core is closed and reopened even if the copy failed, so it reloads its
                // dictionary files.
                synchronized (AppContext.inputCore) {
                    AppContext.closeCore();
                    AppContext.reinitInputCore(context);
                }
                // Only the first matching package is used, whether or not its copy worked.
                break;
            }
        }
    }

    @Override
    protected boolean shouldFinish(int which) {
        // Only the uninstall prompt (state 30) has a side effect, and it ignores which button was
        // pressed. The current gram version is stored in setting 60, the dictionary file is
        // deleted and the core is reopened. Finishing is always allowed.
        if (state == 30) {
            File tmpFile = new File(
                    PathManager.getInstance().getPrivateFilesPath(CloudStrings.iptFiles[13]));
            if (tmpFile.exists()) {
                int pos = AppContext.inputCore.PlGetGramVersion();
                AppContext.coreSettings.setValue((short) 60,
                        pos);
                tmpFile.delete();

                synchronized (AppContext.inputCore) {
                    AppContext.closeCore();
                    AppContext.reinitInputCore(context);
                }
            }
        }
        return true;
    }

    @Override
    protected void onBeforeFinish() {
        super.onBeforeFinish();
        // The activity result is set only for a local install (state 36), and the context must be
        // an Activity.
        if (state == 36) {
            if (installed) {
                ((Activity) context).setResult(Activity.RESULT_OK);
            } else {
                ((Activity) context).setResult(Activity.RESULT_CANCELED);
            }
        }
    }

    @Override
    protected void setProgressFromText(String p) {
        // "-1" deletes the partial file, stops the current download and starts again from 0 with a
        // fresh progress dialog. Any other text is treated as a progress value.
        if ("-1".equals(p)) {
            getTempFile().delete();
            if (downloadTask != null) {
                downloadTask.dispose();
                downloadTask = null;
            }
            baseProgress = 0;
            startDownload(dlink, true);
        } else {
            super.setProgressFromText(p);
        }
    }

    @Override
    public void clean() {
        super.clean();

        // Disposing the download stops later progress callbacks from updating the UI after
        // cleanup.
        if (downloadTask != null) {
            downloadTask.dispose();
            downloadTask = null;
        }
    }

    @Override
    protected void onProgressUpdate(int progress, int secondaryProgress) {
        // Reacts only to progress 2: a secondary value of 1 means success (state 34) and clears
        // stored notifications of kind 11, while any other value means failure (state 35). The
        // downloaded file is deleted in both cases.
        if (progress == 2) {
            if (secondaryProgress != 1) {
                state = 35;
            } else {
                state = 34;
                NotificationStore st = NotificationStore.getInstance();
                st.ensureLoaded();
                st.cancelMatching(11, 0, null);
            }
            deleteFile(getTempFile());
        }
    }

    @Override
    protected void onMessage(int what, String[] arg) {
        File tmpFile = getTempFile();
        // Handles only the download result, message 68; a "false" result goes straight to state 3.
        if (what == 68) {
            if (arg[0].equals("true")) {
                // an incomplete file is downloaded again, at most five times
                if (tmpFile.exists() && tmpFile.length() < fileSize) {
                    if (retryCount >= 5) {
                        state = 3;

                    } else {
                        state = 42;
                    }
                } else {
                    boolean matching;
                    synchronized (AppContext.inputCore) {
                        // The core fills a 32-byte buffer with the file's MD5, which hexEquals
                        // compares with the server token.
                        byte md5[] = new byte[32];
                        AppContext.inputCore.PlCheckFileMD5(tempPath, md5);
                        matching = hexEquals(md5, token);
                    }
                    if (!matching) {
                        state = 3;
                        deleteFile(tmpFile);
                    } else {
                        // A matching file is imported with arguments 2 and 7 from its downloaded
                        // path, and state 33 switches the dialog to its installing spinner.
                        new DictImportTask(this, 2,
                                7, arg[1], context).start();
                        state = 33;
                    }
                }
            } else {
                state = 3;
            }
        }
    }

}
