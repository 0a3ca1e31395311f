/*
 * Default receiver for the events BridgeChromeClient dispatches from page JavaScript. Navigation
 * events act directly on the given web view and skip a null view, except onErrorPageReload. The
 * reader-mode, preload, hot-word and finish callbacks do nothing, which leaves them for subclasses
 * to override.
 */
package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

public class WebJsClient {

    public void onGoBack(BdWebView webView) {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void onGoForward(BdWebView webView) {
        if (webView != null) {
            webView.goForward();
        }
    }

    public void onGo(BdWebView webView, int step) {
        if (webView != null) {
            // A negative step goes back and a positive one goes forward; for example -2 moves two
            // history entries back.
            webView.goBackOrForward(step);
        }
    }

    public void onClick(BdWebView webView, String url) {
        if (webView != null) {
            // The URL comes straight from the page's onClick event and is loaded as given.
            webView.loadUrl(url);
        }
    }

    public void onReload(BdWebView webView) {
        if (webView != null) {
            webView.reload();
        }
    }

    public void onErrorPageReload(BdWebView webView) {
        // Has no null check, unlike the other navigation handlers, so callers must pass a view.
        webView.reload();
    }

    public void onWebJsClientFinished(BdWebView bdWebView) {}

    public void onPreloadParserFinished(BdWebView bdWebView, String args) {}

    public void onReadModeDetected(BdWebView bdWebView, String detectUrl) {}

    public void onReadModeExit(BdWebView bdWebView, String title, String url) {}

    public void onReadModeSingleViewDetected(
            BdWebView bdWebView,
            String url,
            int width,
            int height,
            int sourceWidth,
            boolean showImage,
            boolean isNight) {}

    public void onReadModeFinished(
            BdWebView bdWebView,
            String eventInfo,
            int progress,
            int totalWords,
            int imgCount,
            boolean isNight,
            boolean isMetaImg) {}

    public void onReaderDetected(BdWebView bdWebView, String isDocList) {}

    public void onReadModeTagException(BdWebView bdWebView, String info) {}

    public void onReaderNextPageLoaded(BdWebView bdWebView, String eventInfo, String detectUrl) {}

    public void onReaderImgChecked(BdWebView bdWebView, String result) {}

    public void onReaderNextPageLoadError(BdWebView bdWebView, String errorInfo) {}

    public void onGetHotWordCoordinate(
            String argId, String argContent, String argOffSet, String argLeft, String argTop) {}
}
