// Stand-in for the browser SDK (not available): a page failed to load.
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdReceivedErrorEventArgs extends BdWebPageEventArgs<Object> {
    private final int errorCode;
    private final String description;
    private final String failingUrl;

    public BdReceivedErrorEventArgs(BdWebView webView, Object owner, Object extra, int errorCode,
                                    String description, String failingUrl) {
        super(webView, owner, extra);
        this.errorCode = errorCode;
        this.description = description;
        this.failingUrl = failingUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public String getFailingUrl() {
        return failingUrl;
    }
}
