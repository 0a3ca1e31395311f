package com.baidu;

import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.browser.sailor.webkit.BdWebView;

/** Shows the error page as a native view of the given web view. */
public class ErrorPageRunnable implements Runnable {

    final BdWebView webView;

    /**
     * Only stores the web view; the error page is shown each time run() is called, not here.
     */
    public ErrorPageRunnable(BdWebView webview) {
        this.webView = webview;
    }

    @Override
    public void run() {
        this.webView.showNativeView(BdSailorWebViewClientExt.ENativeViewType.ERROR_PAGE_VEIEW);
    }
}
