package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

/** Narrows a listener's events to those of one web view (null: any web view). */
public class EventIntent {
    private final BdWebView webView;

    public EventIntent(BdWebView webView) {
        this.webView = webView;
    }

    public BdWebView getWebView() {
        return webView;
    }
}
