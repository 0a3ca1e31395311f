// Stand-in for the web kernel SDK (not available), backed by android.webkit: a server's request for a client certificate
// (hands on to android.webkit.ClientCertRequest).
package com.baidu.webkit.sdk;

public class ClientCertRequest {
    private final android.webkit.ClientCertRequest request;

    ClientCertRequest(android.webkit.ClientCertRequest request) {
        this.request = request;
    }

    public String getHost() {
        return request.getHost();
    }

    public int getPort() {
        return request.getPort();
    }

    public void cancel() {
        request.cancel();
    }

    public void ignore() {
        request.ignore();
    }
}
