// Stand-in for the web kernel SDK (not available), backed by android.webkit: the answer to a certificate error (hands on
// to android.webkit.SslErrorHandler).
package com.baidu.webkit.sdk;

public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void proceed() {
        handler.proceed();
    }

    public void cancel() {
        handler.cancel();
    }
}
