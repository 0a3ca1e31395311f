// Stand-in for the browser SDK (not available): a text search on a page was asked for.
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdTextSearchEventArgs extends BdWebPageEventArgs<Object> {
    private final String text;

    public BdTextSearchEventArgs(BdWebView webView, Object owner, String text) {
        super(webView, owner, null);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
