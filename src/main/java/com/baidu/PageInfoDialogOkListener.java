package com.baidu;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * Leaving the page information dialog: opened from an SSL error it goes back to the certificate
 * dialog of that error, otherwise it just closes.
 */
class PageInfoDialogOkListener implements DialogInterface.OnClickListener {
    private final SslErrorDialogHandler dialogHandler;
    private final boolean sslMode;
    private final BdWebView webView;

    PageInfoDialogOkListener(SslErrorDialogHandler dialogHandler, boolean sslMode, BdWebView view) {
        this.dialogHandler = dialogHandler;
        this.sslMode = sslMode;
        this.webView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (sslMode) {
            dialogHandler.showSslWarningDialog(webView, dialogHandler.errorHandler, dialogHandler.sslError);
        }
    }
}
