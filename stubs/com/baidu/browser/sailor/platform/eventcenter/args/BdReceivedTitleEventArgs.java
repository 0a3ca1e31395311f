// Stand-in for the browser SDK (not available): a page's title arrived.
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdReceivedTitleEventArgs extends BdWebPageEventArgs<Object> {
    private final String title;

    public BdReceivedTitleEventArgs(BdWebView webView, Object owner, String title) {
        super(webView, owner, null);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
