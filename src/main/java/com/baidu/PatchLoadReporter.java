/*
 * Tinker load reporter that logs selected load failures to ErrorLogger and records whether the
 * patch loaded, deferring to the default reporter in every case. onLoadResult sets
 * HotPatchManager's loaded flag before anything else, so getPatchVersion can return the patch
 * version from that point on.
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
    public void onLoadPatchListenerReceiveFail(File file, int i) {
        // 1030, the count limit from PatchCheckListener, is logged as RETRY; 1035, the low-storage
        // code from PatchSupport, is logged with the free space; any other code is logged with the
        // file path.
        if (i != 1030) {
            if (i != 1035) {
                ErrorLogger.report(1032, "file " + file.getAbsolutePath() + ":" + i);
            } else {
                ErrorLogger.report(1035, "" + StorageUtil.getAvailableSpace(AppContext.getContext()));
            }
        } else {
            ErrorLogger.report(1030, "RETRY");
        }
        super.onLoadPatchListenerReceiveFail(file, i);
    }

    @Override
    public void onLoadPatchVersionChanged(String str, String str2, File file, String str3) {
        super.onLoadPatchVersionChanged(str, str2, file, str3);
    }

    @Override
    public void onLoadFileNotFound(File file, int i, boolean z) {
        super.onLoadFileNotFound(file, i, z);
    }

    @Override
    public void onLoadFileMd5Mismatch(File file, int i) {
        super.onLoadFileMd5Mismatch(file, i);
    }

    @Override
    public void onLoadPatchInfoCorrupted(String str, String str2, File file) {
        super.onLoadPatchInfoCorrupted(str, str2, file);
    }

    @Override
    public void onLoadResult(File file, int i, long j) {
        HotPatchManager.setPatchLoaded(i == 0);
        super.onLoadResult(file, i, j);
        // Tinker's retry helper is notified after every load result, whether or not the load
        // succeeded.
        UpgradePatchRetry.getInstance(AppContext.getContext()).onPatchRetryLoad();
        if (i == 0) {
            try {
                // The version is read and discarded; any exception from the lookup is swallowed,
                // so it never propagates out of onLoadResult.
                HotPatchManager.getPatchVersion();
            } catch (Exception unused) {
            }
        }
    }

    @Override
    public void onLoadException(Throwable th, int i) {
        ErrorLogger.report(1034, "load exception:" + i);
        super.onLoadException(th, i);
    }

    @Override
    public void onLoadPackageCheckFail(File file, int i) {
        ErrorLogger.report(1033, "load check fail:" + file.getAbsolutePath() + ",error:" + i);
        super.onLoadPackageCheckFail(file, i);
    }
}
