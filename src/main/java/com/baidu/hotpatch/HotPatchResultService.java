/*
 * Handles the result of a Tinker patch attempt. It first kills the patch service process. On
 * success it deletes the raw patch file, may raise a static kill flag, and records an upgrade in
 * progress when the patch version differs from the loaded one. On failure it cleans the patch.
 */
package com.baidu.hotpatch;

import com.baidu.AppContext;
import com.baidu.HotPatchManager;
import com.baidu.PrefsHolder;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

/**
 * Handles the result of a dex and resource patch.
 */
public class HotPatchResultService extends DefaultTinkerResultService {
    /**
     * Set to true after a successful patch when checkIfNeedKill agrees; nothing in this class
     * resets it.
     */
    public static boolean needKillProcess = false;

    @Override
    public void onPatchResult(PatchResult result) {
        // first, we want to kill the recover process
        TinkerServiceInternals.killTinkerPatchServiceProcess(this.getApplicationContext());

        if (result.isSuccess) {
            File rawFile = new File(result.rawPatchFilePath);
            if (rawFile.exists()) {
                //it is nice to delete the raw file when you don't need to patch again.
                SharePatchFileUtil.safeDeleteFile(rawFile);
            }

            if (checkIfNeedKill(result)) {
                needKillProcess = true;
            }

            // Example: loaded version "a" with patch version "b" counts as upgrading, but "a" with
            // "a" does not; a null patch version never counts, and when Tinker is not loaded any
            // non-null patch version counts.
            boolean isUpgrading = false;
            Tinker tinker = Tinker.with(AppContext.getApplication());
            if (tinker.isTinkerLoaded()) {
                TinkerLoadResult loadResult = tinker.getTinkerLoadResultIfPresent();
                if (loadResult != null) {
                    String currentVersion = loadResult.currentVersion;
                    if (result.patchVersion != null && !result.patchVersion.equals(currentVersion)) {
                        isUpgrading = true;
                    }
                }
            } else {
                if (result.patchVersion != null) {
                    isUpgrading = true;
                }
            }

            if (isUpgrading) {
                HotPatchManager.setUpgradeInProgress(true);
                // The upgrade is recorded in two places, the manager flag and preference key 13,
                // both set together.
                PrefsHolder.prefs.putBoolean(13, true).apply();
            }
        }
        // A failed patch is cleaned up.
        if (!result.isSuccess) {
            Tinker.with(getApplicationContext()).cleanPatch();
        }
    }

}
