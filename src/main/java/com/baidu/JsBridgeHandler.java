package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * Takes the calls a page makes to one native object: method name, JSON arguments and the name of
 * the page's callback. Holds the web view the call came from until the handler is done with it.
 */
public abstract class JsBridgeHandler {
    protected BdWebView mWebView;

    public void setWebView(BdWebView webView) {
        mWebView = webView;
    }

    /** Drops the web view, so the handler keeps no destroyed page alive. */
    protected void releaseWebViewReference() {
        mWebView = null;
    }

    public abstract void onJsCall(String method, String params, String callback);
}
