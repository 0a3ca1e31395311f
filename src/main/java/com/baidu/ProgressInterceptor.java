/*
 * OkHttp interceptor that replaces each response's body with a ProgressResponseBody, so the
 * listener hears read progress as the body is consumed.
 */
package com.baidu;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Response;

@SuppressWarnings("unused")
public class ProgressInterceptor implements Interceptor {

  private final ProgressListener listener;

  public ProgressInterceptor(ProgressListener listener) {
    this.listener = listener;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    // Only the body is wrapped; status and headers are copied from the original response.
    Response originalResponse = chain.proceed(chain.request());
    return originalResponse.newBuilder()
        .body(new ProgressResponseBody(originalResponse.body(), listener))
        .build();
  }
}
