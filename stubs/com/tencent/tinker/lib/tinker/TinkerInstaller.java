// Stand-in for the Tinker hot-patch framework (not served by any registry): keeps the reporters and listener handed to
// install and runs a received patch through the listener's checks; a patch that passes them is
// reported as not applied, since code can't be swapped in a running class loader here.
package com.tencent.tinker.lib.tinker;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public class TinkerInstaller {
    private static DefaultLoadReporter loadReporter;
    private static DefaultPatchReporter patchReporter;
    private static DefaultPatchListener listener;
    private static Class<? extends DefaultTinkerResultService> resultService;

    public static Tinker install(ApplicationLike applicationLike, DefaultLoadReporter loadReporter,
                                 DefaultPatchReporter patchReporter, DefaultPatchListener listener,
                                 Class<? extends DefaultTinkerResultService> resultServiceClass,
                                 UpgradePatch upgradePatch) {
        // Only stores the reporters, listener and service class, and ignores upgradePatch. The
        // library instead builds a Tinker with these arguments and installs it.
        TinkerInstaller.loadReporter = loadReporter;
        TinkerInstaller.patchReporter = patchReporter;
        TinkerInstaller.listener = listener;
        TinkerInstaller.resultService = resultServiceClass;
        return Tinker.with(applicationLike.getApplication());
    }

    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        if (listener == null) {
            return;
        }
        File file = new File(patchLocation);
        int code = listener.onPatchReceived(patchLocation);
        if (code != 0) {
            if (loadReporter != null) {
                loadReporter.onLoadPatchListenerReceiveFail(file, code);
            }
            return;
        }
        if (patchReporter != null) {
            Intent intent = new Intent();
            intent.putExtra("patch_md5", SharePatchFileUtil.getMD5(file));
            patchReporter.onPatchServiceStart(intent);
            patchReporter.onPatchResult(file, false, 0L);
        }
        if (resultService != null) {
            PatchResult result = new PatchResult();
            result.isSuccess = false;
            result.rawPatchFilePath = patchLocation;
            Intent intent = new Intent(context, resultService);
            intent.putExtra(DefaultTinkerResultService.EXTRA_RESULT, result);
            context.startService(intent);
        }
    }
}
