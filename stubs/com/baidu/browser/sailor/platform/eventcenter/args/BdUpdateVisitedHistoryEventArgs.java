// Stand-in for the browser SDK (not available): a page entered the history.
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdUpdateVisitedHistoryEventArgs extends BdWebPageEventArgs<Object> {
    private final boolean reload;

    public BdUpdateVisitedHistoryEventArgs(BdWebView webView, String url, boolean reload) {
        super(webView, url);
        this.reload = reload;
    }

    public boolean isReload() {
        return reload;
    }
}
