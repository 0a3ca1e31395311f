package com.baidu;

import android.content.DialogInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * From the certificate dialog of an SSL error to the page information dialog.
 */
class SslPageInfoListener implements DialogInterface.OnClickListener {
    private final SslErrorDialogHandler dialogHandler;
    private final BdWebView webView;

    SslPageInfoListener(SslErrorDialogHandler dialogHandler, BdWebView view) {
        this.dialogHandler = dialogHandler;
        this.webView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogHandler.showPageInfoDialog(webView, true);
    }
}
