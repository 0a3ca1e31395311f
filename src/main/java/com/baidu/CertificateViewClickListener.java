/*
 * Handles the neutral button of the page-info dialog. In SSL mode it reopens the SSL warning
 * dialog using the errorHandler and sslError that SslErrorDialogHandler holds at click time.
 * Otherwise it shows the certificate dialog, but only when the web view has a certificate.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

class CertificateViewClickListener implements DialogInterface.OnClickListener {
    final boolean isSslMode;
    final BdWebView webView;
    final SslErrorDialogHandler dialogHandler;

    CertificateViewClickListener(SslErrorDialogHandler aDialogHandler, boolean sslMode, BdWebView view) {
        dialogHandler = aDialogHandler;
        isSslMode = sslMode;
        webView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (isSslMode) {
            dialogHandler.showSslWarningDialog(webView, dialogHandler.errorHandler, dialogHandler.sslError);
        } else {
            if (webView.getCertificate() != null) {
                dialogHandler.showCertificateDialog(webView);
            }
        }
    }
}
