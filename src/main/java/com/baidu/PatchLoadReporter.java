/*
 * Extends Tinker's default load reporter so that failure callbacks are logged through ErrorLogger
 * before the default behavior runs. It also keeps HotPatchManager's loaded flag in step with each
 * load result. Overrides that only call super keep default behavior.
 */
package com.baidu;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.io.File;

public class PatchLoadReporter extends DefaultLoadReporter {
    public PatchLoadReporter(Context context) {
        super(context);
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File file, int code) {
        // Code 1030 is logged as a retry; 1035 logs the available storage space. Any other code
        // logs the patch file path and code under 1032.
        if (code != 1030) {
            if (code != 1035) {
                ErrorLogger.report(1032, "file " + file.getAbsolutePath() + ":" + code);
            } else {
                ErrorLogger.report(1035, "" + StorageUtil.getAvailableSpace(AppContext.getContext()));
            }
        } else {
            ErrorLogger.report(1030, "RETRY");
        }
        super.onLoadPatchListenerReceiveFail(file, code);
    }

    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectory, String processName) {
        super.onLoadPatchVersionChanged(oldVersion, newVersion, patchDirectory, processName);
    }

    @Override
    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        super.onLoadFileNotFound(file, fileType, isDirectory);
    }

    @Override
    public void onLoadFileMd5Mismatch(File file, int fileType) {
        super.onLoadFileMd5Mismatch(file, fileType);
    }

    @Override
    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        super.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile);
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        // Set before super so any later getPatchVersion call sees the current state; a non-zero
        // loadCode clears it.
        HotPatchManager.setPatchLoaded(loadCode == 0);
        super.onLoadResult(patchDirectory, loadCode, cost);
        // Runs after the default handling for every load result, successful or not.
        UpgradePatchRetry.getInstance(AppContext.getContext()).onPatchRetryLoad();
        if (loadCode == 0) {
            try {
                // Reads the version only after a successful load; the value is discarded and any
                // exception from the lookup is swallowed.
                HotPatchManager.getPatchVersion();
            } catch (Exception unused) {
            }
        }
    }

    @Override
    public void onLoadException(Throwable e, int errorCode) {
        ErrorLogger.report(1034, "load exception:" + errorCode);
        super.onLoadException(e, errorCode);
    }

    @Override
    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        ErrorLogger.report(1033, "load check fail:" + patchFile.getAbsolutePath() + ",error:" + errorCode);
        super.onLoadPackageCheckFail(patchFile, errorCode);
    }
}
