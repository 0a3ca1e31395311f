package com.baidu;

import android.view.View;

import com.baidu.browser.sailor.webkit.BdWebView;

/** The container that holds the web views of a HistoryWebViewControl and shows the current one. */
public interface WebViewHost {
    /** The host's own web view, the first entry of the history. */
    BdWebView getWebView();

    /** Sets up a new web view (clients, settings) before it is used. */
    void initWebView(BdWebView webView);

    /** Makes a new web view ready ahead of its use (the control may take it later). */
    void prepareNewWebView();

    void setCurrentWebView(BdWebView webView);

    /** The view shown before the last switch, or null. */
    View getPreviousView();

    /** Adds the web view at the child index (-1: at the end). */
    void addWebView(BdWebView webView, int index);

    /** Puts a web view back under the host for a while (to draw it), at the child index. */
    void attachWebView(BdWebView webView, int index);

    void detachWebView(BdWebView webView);

    boolean isDetached(BdWebView webView);

    int indexOfView(View view);

    void removeView(View view);
}
