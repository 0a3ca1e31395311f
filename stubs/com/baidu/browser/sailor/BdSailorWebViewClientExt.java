// Stand-in for the browser SDK (not available): extra browser-view callbacks: which native view
// (error page, safe-browsing page) stands in for a page, and swipe back/forward animations.
package com.baidu.browser.sailor;

import android.view.View;

import com.baidu.browser.sailor.webkit.BdWebView;

public class BdSailorWebViewClientExt {
    public enum ENativeViewType {
        ERROR_PAGE_VEIEW, SAFE_PAGE_VIEW
    }

    public Class<? extends View> getNativeViewClass(BdWebView webView, ENativeViewType type) {
        return null;
    }

    public void onGoBackOrForwardAnimationStart(BdSailorWebView view, int steps) {
    }

    public void onGoBackOrForwardAnimationFinish(BdSailorWebView view, int steps) {
    }
}
