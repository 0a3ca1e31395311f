/*
 * Downloads a fresh cloud whitelist file when the version the input core reports is below
 * minVersion, and stops after 10 fetch attempts until resetRetry is called. tryUpdate and
 * canUpdate apply the same test, reading the core's version while holding its monitor; only
 * tryUpdate starts a fetch. fetchWhitelist requests data for minVersion, streams the response to
 * whitelistPath on a pool thread, then deletes the file whether the download succeeded or failed
 * and runs onDone.
 */
package com.baidu;

import okhttp3.ResponseBody;

import java.io.File;

/**
 * 
 * @desc 云联想白名单更新器。
 */

public class CloudWhitelistUpdater {

    /**
     * Set by callers; a value of 0 or below disables updates.
     */
    public int minVersion;
    /**
     * Counts fetchWhitelist calls; tryUpdate and canUpdate stop at 10.
     */
    private int retryCount = 0;

    private String whitelistPath = PathManager.getInstance().getPrivateFilesPath("whitelist");

    public final void resetRetry() {
        this.retryCount = 0;
    }

    /**
     * Returns -1 when no whitelist file exists; otherwise the core reads the version from the
     * file.
     */
    public final int readLocalVersion() {
        int version = -1;
        File whitelistFile = new File(this.whitelistPath);
        if (whitelistFile.exists()) {
            version = InputCoreManager.inputCore.readCloudWhiteVer(this.whitelistPath);
        }

        return version;
    }

    public final boolean tryUpdate() {
        boolean updating = false;
        int curVersion;
        synchronized (InputCoreManager.inputCore) { // PlCellGetCloudWhiteVer()
            curVersion = InputCoreManager.inputCore.PlCellGetCloudWhiteVer();
        }
        // Example: minVersion 5, core version 3 and two earlier attempts start a third fetch.
        if (this.minVersion > 0 && this.minVersion > curVersion) {
            if (this.retryCount < 10) {
                fetchWhitelist(new Runnable() {
                    public void run() {
                    }
                });
                updating = true;
            }
        }
        return updating;
    }

    public final boolean canUpdate() {
        int curVersion;
        synchronized (InputCoreManager.inputCore) {
            curVersion = InputCoreManager.inputCore.PlCellGetCloudWhiteVer();
        }

        if (this.minVersion > 0 && this.minVersion > curVersion) {
            if (this.retryCount < 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * onDone runs after a failure and after a completed download alike.
     */
    public final void fetchWhitelist(final Runnable onDone) {
        CloudApi.getByType(minVersion)
                .observeOn(ThreadPools.getPoolExecutor())
                .flatMap(new MapFunction() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return download((ResponseBody) o);
                    }

                    public TaskChain<Boolean> download(ResponseBody body) {
                        return StreamDownloader.downloadAsync(body, whitelistPath);
                    }
                })
                .subscribe(new Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        onResult((Boolean) o);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        deleteWhitelist(false);
                        onDone.run();
                    }

                    // On success, the core reads the downloaded file before it is deleted.
                    public void onResult(Boolean status) {
                        if (status != null && status) {
                            readLocalVersion();
                        }
                        deleteWhitelist(status != null && status);
                        onDone.run();
                    }
                });
        // Counted when the request is issued rather than when it completes, since the chain runs
        // asynchronously.
        this.retryCount += 1;
    }

    private void deleteWhitelist(boolean success) {
        FileUtil.delete(this.whitelistPath);
    }
}
