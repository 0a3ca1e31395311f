/*
 * Handles the Cancel button of the security warning dialog shown by
 * SslErrorDialogHandler.onReceivedSslError. Pressing it calls cancel() on the SSL error handler
 * the dialog was built for.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.webkit.sdk.SslErrorHandler;

class SslCancelClickListener implements DialogInterface.OnClickListener {
    final SslErrorHandler sslHandler;
    final SslErrorDialogHandler dialogHandler;

    SslCancelClickListener(SslErrorDialogHandler aDialogHandler, SslErrorHandler handler) {
        dialogHandler = aDialogHandler;
        sslHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sslHandler.cancel();
    }
}
