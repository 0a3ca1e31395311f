package com.baidu;

import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.browser.sailor.webkit.BdWebView;

/** Shows the safe page as a native view of the given web view. */
public class SafePageRunnable implements Runnable {

    final BdWebView webView;

    /**
     * Only stores the web view; the safe page is shown each time run() is called.
     */
    public SafePageRunnable(BdWebView webview) {
        this.webView = webview;
    }

    @Override
    public void run() {
        this.webView.showNativeView(BdSailorWebViewClientExt.ENativeViewType.SAFE_PAGE_VIEW);
    }
}
