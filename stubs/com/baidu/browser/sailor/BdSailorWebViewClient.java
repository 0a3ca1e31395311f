// Stand-in for the browser SDK (not available): the page-loading callbacks of a browser view
// (handed on from its web view's WebViewClient).
package com.baidu.browser.sailor;

import android.graphics.Bitmap;

public class BdSailorWebViewClient {
    public boolean shouldOverrideUrlLoading(BdSailorWebView view, String url) {
        return false;
    }

    public void onPageStarted(BdSailorWebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(BdSailorWebView view, String url) {
    }

    public void onReceivedError(BdSailorWebView view, int errorCode, String description, String failingUrl) {
    }
}
