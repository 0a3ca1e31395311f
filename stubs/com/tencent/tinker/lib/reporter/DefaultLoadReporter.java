// Stand-in for the Tinker hot-patch framework (not served by any registry): reports of patch loading (logged).
package com.tencent.tinker.lib.reporter;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Each callback only writes to android.util.Log. The library's reporter logs through TinkerLog,
 * but these lines bypass it, so clearing the hook with TinkerLog.setTinkerLogImp(null) does not
 * silence them.
 */
public class DefaultLoadReporter {
    private static final String TAG = "Tinker.LoadReporter";
    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }

    public void onLoadPatchListenerReceiveFail(File file, int code) {
        Log.i(TAG, "patch refused: " + file + " code " + code);
    }

    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectory, String processName) {
        Log.i(TAG, "patch version " + oldVersion + " -> " + newVersion);
    }

    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        Log.i(TAG, "patch file not found: " + file);
    }

    public void onLoadFileMd5Mismatch(File file, int fileType) {
        Log.i(TAG, "patch file md5 mismatch: " + file);
    }

    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        Log.i(TAG, "patch info corrupted: " + patchInfoFile);
    }

    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        Log.i(TAG, "patch load result " + loadCode);
    }

    public void onLoadException(Throwable e, int errorCode) {
        Log.e(TAG, "patch load exception " + errorCode, e);
    }

    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        Log.i(TAG, "patch package check failed: " + patchFile + " " + errorCode);
    }
}
