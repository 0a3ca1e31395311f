// Stand-in for the Tinker hot-patch framework (not served by any registry): reports of patch runs (logged).
package com.tencent.tinker.lib.reporter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

/**
 * Logs with android.util.Log directly, not through TinkerLog as the library's reporter does.
 */
public class DefaultPatchReporter {
    private static final String TAG = "Tinker.PatchReporter";
    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }

    public void onPatchServiceStart(Intent intent) {
        Log.i(TAG, "patch service start");
    }

    public void onPatchResult(File patchFile, boolean success, long cost) {
        Log.i(TAG, "patch result " + patchFile + " success " + success);
    }

    public void onPatchPackageCheckFail(File patchFile, int errorCode) {
        Log.i(TAG, "patch package check failed: " + patchFile + " " + errorCode);
    }
}
