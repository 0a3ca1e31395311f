/*
 * Handles cancelling the certificate dialog built by SslErrorDialogHandler.showCertificateDialog.
 * It reopens the page-info dialog for the same web view with SSL mode off.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

class PageInfoCancelListener implements DialogInterface.OnCancelListener {
    final BdWebView webView;
    final SslErrorDialogHandler dialogHandler;

    PageInfoCancelListener(SslErrorDialogHandler aDialogHandler, BdWebView view) {
        dialogHandler = aDialogHandler;
        webView = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialogHandler.showPageInfoDialog(webView, false);
    }
}
