// Stand-in for the web kernel SDK (not available), backed by android.webkit: the answer to an HTTP sign-in request (hands
// on to android.webkit.HttpAuthHandler).
package com.baidu.webkit.sdk;

public class HttpAuthHandler {
    private final android.webkit.HttpAuthHandler handler;

    HttpAuthHandler(android.webkit.HttpAuthHandler handler) {
        this.handler = handler;
    }

    public void proceed(String user, String password) {
        handler.proceed(user, password);
    }

    public void cancel() {
        handler.cancel();
    }

    public boolean useHttpAuthUsernamePassword() {
        return handler.useHttpAuthUsernamePassword();
    }
}
