// Stand-in for the browser SDK (not available): the page UI callbacks of a browser view (handed on
// from its web view's WebChromeClient).
package com.baidu.browser.sailor;

public class BdSailorWebChromeClient {
    public void onProgressChanged(BdSailorWebView view, int progress) {
    }

    public void onReceivedTitle(BdSailorWebView view, String title) {
    }
}
