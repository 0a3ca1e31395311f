/*
 * Tinker patch reporter that notifies the retry helper when the patch service starts and when it
 * finishes, and logs package check failures before deferring to the default reporter.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.io.File;

public class PatchResultReporter extends DefaultPatchReporter {
    Context context;

    public PatchResultReporter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
        UpgradePatchRetry.getInstance(context).onPatchServiceStart(intent);
    }

    @Override
    public void onPatchResult(File file, boolean isSuccess, long cost) {
        super.onPatchResult(file, isSuccess, cost);
        UpgradePatchRetry.getInstance(context).onPatchServiceResult();
    }

    @Override
    public void onPatchPackageCheckFail(File file, int errorCode) {
        ErrorLogger.report(1031, "patch error, " + errorCode);
        super.onPatchPackageCheckFail(file, errorCode);
    }
}
