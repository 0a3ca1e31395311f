/*
 * Attaches an auxiliary view to a Sailor web view, detaches it, and reports the view class it
 * handles.
 */
package com.baidu;

import android.view.View;

import com.baidu.browser.sailor.BdSailorWebView;

public interface WebViewBinder {
    void attach(View aux, BdSailorWebView webView);

    void detach(BdSailorWebView webView);

    Class<? extends View> getViewClass();
}
