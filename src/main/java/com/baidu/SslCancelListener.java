/*
 * Handles cancelling the same security warning dialog without a button, for example with the back
 * key. It calls cancel() on the SSL error handler, just as the Cancel button does.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.webkit.sdk.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnCancelListener {
    final SslErrorHandler sslHandler;
    final SslErrorDialogHandler sslDialogHandler;

    SslCancelListener(SslErrorDialogHandler aSslDialogHandler, SslErrorHandler handler) {
        sslDialogHandler = aSslDialogHandler;
        sslHandler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        sslHandler.cancel();
    }
}
