// Stand-in for the browser SDK (not available): a page's load progress changed.
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdProgressChangedEventArgs extends BdWebPageEventArgs<Object> {
    private final int progress;

    public BdProgressChangedEventArgs(BdWebView webView, Object owner, int progress) {
        super(webView, owner, null);
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
