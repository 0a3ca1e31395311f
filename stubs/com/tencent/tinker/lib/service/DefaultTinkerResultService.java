// Stand-in for the Tinker hot-patch framework (not served by any registry): the service that receives a patch run's
// outcome (extra "result_extra", a PatchResult) and hands it to onPatchResult.
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

public abstract class DefaultTinkerResultService extends IntentService {
    public static final String EXTRA_RESULT = "result_extra";

    public DefaultTinkerResultService() {
        super("TinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Object result = intent.getSerializableExtra(EXTRA_RESULT);
        if (result instanceof PatchResult) {
            onPatchResult((PatchResult) result);
        }
    }

    public abstract void onPatchResult(PatchResult result);

    /**
     * A successful patch takes effect only after a restart: true unless the loaded patch already
     * has the new version.
     */
    public boolean checkIfNeedKill(PatchResult result) {
        if (result == null || !result.isSuccess) {
            return false;
        }
        com.tencent.tinker.lib.tinker.Tinker tinker = com.tencent.tinker.lib.tinker.Tinker.with(getApplicationContext());
        com.tencent.tinker.lib.tinker.TinkerLoadResult loaded = tinker.getTinkerLoadResultIfPresent();
        return loaded == null || result.patchVersion == null || !result.patchVersion.equals(loaded.currentVersion);
    }
}
