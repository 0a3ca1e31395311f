// Stand-in for the Tinker hot-patch framework (not served by any registry): counts patch tries in the
// "tinker_share_config" preferences (the count that PatchCheckListener reads by patch md5).
package com.tencent.tinker.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class UpgradePatchRetry {
    private static UpgradePatchRetry instance;
    private final Context context;
    private boolean retryEnable;
    private String currentMd5;

    private UpgradePatchRetry(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UpgradePatchRetry getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradePatchRetry(context);
        }
        return instance;
    }

    public void setRetryEnable(boolean enable) {
        retryEnable = enable;
    }

    /** A patch service run starts: its patch (by md5, in extra "patch_md5") gets one more try. */
    public void onPatchServiceStart(Intent intent) {
        currentMd5 = intent == null ? null : intent.getStringExtra("patch_md5");
        if (!retryEnable || currentMd5 == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("tinker_share_config", Context.MODE_MULTI_PROCESS);
        sp.edit().putInt(currentMd5, sp.getInt(currentMd5, 0) + 1).apply();
    }

    public void onPatchServiceResult() {
        currentMd5 = null;
    }

    public void onPatchRetryLoad() {
    }
}
