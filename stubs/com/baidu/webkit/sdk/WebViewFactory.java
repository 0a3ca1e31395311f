// Stand-in for the web kernel SDK (not available), backed by android.webkit: the kernel loader; the system web view needs no
// kernel, so start-up only keeps the context.
package com.baidu.webkit.sdk;

import android.content.Context;

public class WebViewFactory {
    private static Context appContext;

    public static void initOnAppStart(Context context, boolean loadKernel) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
