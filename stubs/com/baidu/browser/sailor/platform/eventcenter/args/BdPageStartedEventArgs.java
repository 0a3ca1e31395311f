// Stand-in for the browser SDK (not available): a page started loading.
package com.baidu.browser.sailor.platform.eventcenter.args;

import android.graphics.Bitmap;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdPageStartedEventArgs extends BdWebPageEventArgs<Object> {
    private final Bitmap favicon;

    public BdPageStartedEventArgs(BdWebView webView, String url, Bitmap favicon) {
        super(webView, url);
        this.favicon = favicon;
    }

    public Bitmap getFavicon() {
        return favicon;
    }
}
