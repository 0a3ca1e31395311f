/*
 * OkHttp interceptor that appends a supplied query string to each request URL; the supplier is
 * read once per request.
 */
package com.baidu;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("PMD")
public class QueryParamInterceptor implements Interceptor {
  private ValueSupplier<String> extraSupplier;

  @SuppressWarnings("unchecked")
  public QueryParamInterceptor(ValueSupplier extraSupplier) {
    this.extraSupplier = extraSupplier;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    String extra = getExtra();
    // A null or empty value sends the request unchanged.
    if (null == extra || "".equals(extra)) {
      return chain.proceed(request);
    }
    String url = request.url().toString();
    StringBuilder builder = new StringBuilder(url);

    if (url.indexOf('?') <= 0) {
      builder.append('?');
    } else {
      builder.append('&');
    }
    builder.append(extra);

    Request modifiedReq = request.newBuilder()
                  .url(builder.toString())
                  .build();
    return chain.proceed(modifiedReq);
  }

  private String getExtra() {
    return extraSupplier.get();
  }

}
