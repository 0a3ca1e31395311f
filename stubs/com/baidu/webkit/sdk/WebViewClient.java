// Stand-in for the web kernel SDK (not available), backed by android.webkit: the page-loading callbacks of a web view.
// WebView hands the system web view's callbacks on to these; the kernel-only ones (first paint,
// keyword extension, video info, preload, security check) are never called by the system view.
package com.baidu.webkit.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    /** The result of a page security check. */
    public static class SecurityInfo {
        public int level;
        public String message;
    }

    /** The kernel's handle to a page video, to ask for fresh video info. */
    public interface ZeusVideoInfoDelegate {
        void notifyUpdateVideoInfo(String what);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
        handler.cancel();
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        handler.cancel();
    }

    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request, String hostAndPort) {
        request.cancel();
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onPreloadUrlFound(WebView view, String url) {
    }

    public boolean shouldShowSubject(WebView view, String data, String subject, String type) {
        return false;
    }

    public void onKeywordExtension(WebView view, String keyword, String url) {
    }

    public boolean shouldKeywordExtension(WebView view, String url) {
        return false;
    }

    public void onZeusVideoInfo(WebView view, String what, String url, Object extra) {
    }

    public String onGetErrorContent(WebView view, int errorCode, String description, String failingUrl) {
        return null;
    }

    public void onSecurityCheckResult(WebView view, String url, SecurityInfo info) {
    }

    /** Kernel-only: a page video event; the script to answer with, or null. */
    public String onPageVideoEvent(int videoId, String data) {
        return null;
    }

    public void onFirstLayoutDid(WebView view, String url) {
    }

    public void onFirstPaintDid(WebView view, String url) {
    }

    public void onFirstScreenPaintFinished(WebView view, String url) {
    }
}
