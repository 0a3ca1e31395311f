package com.baidu;

import android.content.Context;

import com.baidu.browser.sailor.webkit.BdWebView;

/** Makes the web views of the history controls, with the application context given at init. */
public final class WebViewFactory {
    private static Context appContext;

    private WebViewFactory() {
    }

    public static synchronized void init(Context context) {
        if (appContext == null && context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    public static synchronized BdWebView createWebView() {
        if (appContext == null) {
            throw new IllegalStateException("WebViewFactory.init not called");
        }
        BdWebView view = new BdWebView(appContext);
        // The pages of the history views reach the native actions through the JS bridge.
        WebBridge.attach(view);
        return view;
    }
}
