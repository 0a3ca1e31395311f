package com.baidu;

import android.net.http.SslError;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.SslErrorHandler;

/**
 * Hears the SSL errors of a web view's page loads.
 */
public interface SslErrorListener {
    void onReceivedSslError(BdWebView view, SslErrorHandler handler, SslError error);
}
