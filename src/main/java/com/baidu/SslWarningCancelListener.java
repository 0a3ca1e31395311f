package com.baidu;

import android.content.DialogInterface;
import android.net.http.SslError;
import com.baidu.webkit.sdk.SslErrorHandler;

import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * Leaving the certificate dialog of an SSL error shows the SSL warning again, where the user
 * continues or cancels.
 */
class SslWarningCancelListener implements DialogInterface.OnCancelListener {
    private final SslErrorDialogHandler dialogHandler;
    private final BdWebView webView;
    private final SslErrorHandler handler;
    private final SslError error;

    SslWarningCancelListener(SslErrorDialogHandler dialogHandler, BdWebView view, SslErrorHandler handler, SslError error) {
        this.dialogHandler = dialogHandler;
        this.webView = view;
        this.handler = handler;
        this.error = error;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialogHandler.onReceivedSslError(webView, handler, error);
    }
}
