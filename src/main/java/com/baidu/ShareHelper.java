package com.baidu;

import android.app.Application;
import android.content.Context;

public class ShareHelper {

    private static ShareParams sShareParams;

    /**
     * Stores the params globally and calls AppInit.init. A later call replaces the earlier params.
     * getShareParams returns null before init.
     */
    public static void init(ShareParams shareParams, Application context) {
        sShareParams = shareParams;
        AppInit.init(context);
    }

    public static ShareParams getShareParams() {
        return sShareParams;
    }

    public static ShareManager createShareManager(Context context) {
        return new ShareManager(context);
    }
}
