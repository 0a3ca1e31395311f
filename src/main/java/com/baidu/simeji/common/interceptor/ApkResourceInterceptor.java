package com.baidu.simeji.common.interceptor;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads of .apk files are saved as files by the caller, so their responses are kept out of
 * the HTTP cache.
 */
public class ApkResourceInterceptor implements Interceptor {

    public ApkResourceInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (request.url().encodedPath().toLowerCase().endsWith(".apk")) {
            return response.newBuilder().header("Cache-Control", "no-store").build();
        }
        return response;
    }
}
