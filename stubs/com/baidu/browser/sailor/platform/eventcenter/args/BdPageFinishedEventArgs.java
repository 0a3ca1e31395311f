// Stand-in for the browser SDK (not available): a page finished loading.
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdPageFinishedEventArgs extends BdWebPageEventArgs<Object> {
    public BdPageFinishedEventArgs(BdWebView webView, String url) {
        super(webView, url);
    }
}
