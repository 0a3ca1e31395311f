package com.baidu;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * One HTTP client for one request of HttpRequestTask: its parameters can be tuned before execute,
 * and close releases its connections. Plain and secure (https) URLs are both served by the default
 * scheme registry.
 */
public class HttpSession {

    private final DefaultHttpClient client;

    private HttpSession(DefaultHttpClient client) {
        this.client = client;
    }

    public static HttpSession create(Context context, String userAgent, boolean secure) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
        return new HttpSession(new DefaultHttpClient(params));
    }

    public HttpParams getParams() {
        return client.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
