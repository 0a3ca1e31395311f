/*
 * Handles the View certificate button of the security warning dialog in onReceivedSslError. It
 * opens the detailed SSL dialog through showSslWarningDialog, passing the web view, SSL error
 * handler and error captured when the warning was built, so the detail dialog works on the same
 * error.
 */
package com.baidu;

import android.content.DialogInterface;
import android.net.http.SslError;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.SslErrorHandler;

class SslCertificateClickListener implements DialogInterface.OnClickListener {
    final BdWebView webView;
    final SslErrorDialogHandler dialogHandler;
    final SslErrorHandler sslHandler;
    final SslError sslError;

    SslCertificateClickListener(SslErrorDialogHandler aDialogHandler, BdWebView view, SslErrorHandler handler, SslError error) {
        dialogHandler = aDialogHandler;
        webView = view;
        sslHandler = handler;
        sslError = error;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogHandler.showSslWarningDialog(webView, sslHandler, sslError);
    }
}
