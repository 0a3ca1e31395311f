/*
 * OkHttp interceptor that times each call and reports a metrics map. When a response arrives, its
 * elapsed milliseconds, HTTP status, URL and errno 0 go to onSuccess. When the call throws an
 * IOException, the elapsed time, status 0, an errno chosen by exception type, the message, the
 * request body and the URL go to onFailure, and the exception is then rethrown so the chain fails
 * as it would have without this interceptor.
 */
package com.baidu;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("PMD")
public class MetricsInterceptor implements Interceptor {

  private final ResultCallback<Map<String, Object>> onSuccess;
  private final ResultCallback<Map<String, Object>> onFailure;

  public MetricsInterceptor(ResultCallback<Map<String, Object>> onSuccess,
      ResultCallback<Map<String, Object>> onFailure) {
    this.onSuccess = onSuccess;
    this.onFailure = onFailure;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    // Holds a System.nanoTime reading; the elapsed time is converted to milliseconds below with
    // truncation, so 1,999,999 ns reports as 1.
    long startMs = System.nanoTime();
    Request request = chain.request();
    Response response;
    try {
      response = chain.proceed(request);
    } catch (IOException e) {
      long costMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startMs);
      HashMap<String, Object> metrics = new HashMap<>();
      metrics.put("dms", costMs);
      metrics.put("status", 0);
      // Order matters: ConnectException is a subclass of SocketException, so it must be tested
      // before the SocketException branch or it would get 1006.
      if (e instanceof ConnectException) {
        metrics.put("errno", 1001);
      } else if (e instanceof SocketTimeoutException) {
        metrics.put("errno", 1002);
      } else if (e instanceof UnknownHostException) {
        metrics.put("errno", 1003);
      } else if (e instanceof SSLException) {
        metrics.put("errno", 1004);
      } else if (e instanceof SocketException) {
        metrics.put("errno", 1006);
      } else {
        metrics.put("errno", 1999);
      }

      metrics.put("msg", e.getMessage());
      // Stores the request body object itself, which is null for requests that have no body.
      metrics.put("body", request.body());
      metrics.put("url", request.url().toString());

      onFailure.accept(metrics);
      throw e;
    }
    long costMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startMs);

    HashMap<String, Object> metrics = new HashMap<>();
    metrics.put("dms", costMs);
    metrics.put("status", response.code());
    metrics.put("url", request.url().toString());
    metrics.put("errno", 0);
    onSuccess.accept(metrics);

    return response;
  }
}
