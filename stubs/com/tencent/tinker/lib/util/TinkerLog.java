// Stand-in for the Tinker hot-patch framework (not served by any registry): its log hook.
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {
    public interface TinkerLogImp {
        void i(String tag, String msg);

        void e(String tag, String msg);
    }

    private static TinkerLogImp imp;

    /** null turns the patch log off. */
    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp;
    }

    static void i(String tag, String msg) {
        if (imp != null) {
            imp.i(tag, msg);
        }
    }

    static void e(String tag, String msg) {
        if (imp != null) {
            imp.e(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
