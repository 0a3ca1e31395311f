/*
 * Handles the OK button of the certificate dialog from showCertificateDialog. Pressing it returns
 * the user to the page-info dialog for the same web view in non-SSL mode.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

class PageInfoOkListener implements DialogInterface.OnClickListener {
    final BdWebView webView;
    final SslErrorDialogHandler dialogHandler;

    PageInfoOkListener(SslErrorDialogHandler aDialogHandler, BdWebView view) {
        dialogHandler = aDialogHandler;
        webView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogHandler.showPageInfoDialog(webView, false);
    }
}
