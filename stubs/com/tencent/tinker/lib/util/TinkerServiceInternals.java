// Stand-in for the Tinker hot-patch framework (not served by any registry): the patch service runs in this process here, so
// there is no separate patch process to end.
package com.tencent.tinker.lib.util;

import android.content.Context;

public class TinkerServiceInternals {
    public static void killTinkerPatchServiceProcess(Context context) {
    }
}
