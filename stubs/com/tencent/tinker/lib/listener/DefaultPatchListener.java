// Stand-in for the Tinker hot-patch framework (not served by any registry): checks a received patch file.
package com.tencent.tinker.lib.listener;

import android.content.Context;

import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public class DefaultPatchListener {
    /** The file is missing or empty. */
    public static final int ERROR_PATCH_NOTEXIST = -2;

    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    public int onPatchReceived(String path) {
        return patchCheck(path, SharePatchFileUtil.getMD5(new File(path)));
    }

    public int patchCheck(String path, String patchMd5) {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0 || patchMd5 == null) {
            return ERROR_PATCH_NOTEXIST;
        }
        return 0;
    }
}
