/*
 * Handles the Continue button of the security warning dialog in onReceivedSslError. Pressing it
 * calls proceed() on the SSL error handler captured when that dialog was built.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.webkit.sdk.SslErrorHandler;

class SslProceedClickListener implements DialogInterface.OnClickListener {
    final SslErrorHandler sslHandler;
    final SslErrorDialogHandler dialogHandler;

    SslProceedClickListener(SslErrorDialogHandler aDialogHandler, SslErrorHandler handler) {
        dialogHandler = aDialogHandler;
        sslHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sslHandler.proceed();
    }
}
