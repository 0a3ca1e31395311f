/*
 * Tinker patch listener that adds a storage check and a per-MD5 count limit on top of the default
 * checks, returning 0 to accept a patch or a nonzero code to refuse it.
 */
package com.baidu;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

public class PatchCheckListener extends DefaultPatchListener {
    public PatchCheckListener(Context context) {
        super(context);
    }

    @Override
    public int onPatchReceived(String path) {
        return super.onPatchReceived(path);
    }

    /**
     * Storage is checked only after the default check passes. Example: with default 0, storage
     * fine and a stored count of 3 for this MD5, the result is 1030; a count of 2 gives 0.
     */
    @Override
    public int patchCheck(String path, String patchMd5) {
        int patchCheck = super.patchCheck(path, patchMd5);
        if (patchCheck == 0) {
            patchCheck = PatchSupport.checkDeviceCompat();
        }
        // reject the patch once the stored count for its md5 reaches 3
        if (patchCheck != 0 || this.context.getSharedPreferences("tinker_share_config", 4).getInt(patchMd5, 0) < 3) {
            return patchCheck;
        }
        return 1030;
    }
}
