// Stand-in for the browser SDK (not available): the arguments of a web page event: the web
// view, and the URL or the owner that sent it.
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventArgs;
import com.baidu.browser.sailor.webkit.BdWebView;

public class BdWebPageEventArgs<T> extends BdSailorEventArgs<T> {
    protected final BdWebView webView;
    protected final String url;
    protected final Object owner;

    public BdWebPageEventArgs(BdWebView webView, String url) {
        this.webView = webView;
        this.url = url;
        this.owner = null;
    }

    public BdWebPageEventArgs(BdWebView webView, Object owner, Object extra) {
        this.webView = webView;
        this.url = webView != null ? webView.getUrl() : null;
        this.owner = owner;
        this.obj = extra;
    }

    @Override
    public BdWebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return url;
    }

    public Object getOwner() {
        return owner;
    }
}
