/*
 * Builds and holds one shared Retrofit instance, configured by a ClientConfig made of a base-URL
 * supplier and OkHttp interceptors. setConfig must run before the first getClient: getClient
 * builds the client lazily from whatever config is set at that moment and then keeps it, so later
 * setConfig calls do not change it. createClient can also be called directly to get a separate
 * instance that is not shared.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiClient for Retrofit2
 */
@SuppressWarnings("PMD")
public class ApiClient {

  /**
   * volatile so the double-checked locking in initClient hands other threads a fully built
   * Retrofit.
   */
  private static volatile Retrofit client;

  private static ClientConfig config;

  public static void setConfig(ClientConfig config) {
    ApiClient.config = config;
  }

  public static ClientConfig getConfig() {
    return config;
  }

  public static Retrofit getClient() {
    initClient();
    return client;
  }

  private static void initClient() {
    // The outer check skips locking once the client exists; the inner check stops two threads that
    // both saw null from each building a client.
    if (client==null) {
      synchronized (ApiClient.class) {
        if (client==null) {
          client = createClient(config);
        }
      }
    }
  }

  public static Retrofit createClient(ClientConfig config) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // Reads and writes may each take up to one minute, while opening the connection is limited to
    // ten seconds.
    builder.writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).connectTimeout(10, TimeUnit.SECONDS);

    if (config.interceptors != null && config.interceptors.size() != 0) {
      // Interceptors run in the order they were added to the builder.
      for (Interceptor interceptor : config.interceptors) {
        builder.addInterceptor(interceptor);
      }
    }
    OkHttpClient okHttpClient = builder.build();
    // The base URL supplier is read here, when the client is built, so the value it gives at that
    // moment is fixed into this client.
    return new Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(config.baseUrl.get())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();
  }


  public static class ClientConfig {

    private final ValueSupplier<String> baseUrl;
    private final List<Interceptor> interceptors;

    private ClientConfig(ValueSupplier<String> baseUrl, List<Interceptor> interceptors) {
      this.baseUrl = baseUrl;
      this.interceptors = interceptors;
    }

    public ValueSupplier<String> getBaseUrl() {
      return baseUrl;
    }

    public List<Interceptor> getInterceptors() {
      // Callers get a read-only view and cannot add interceptors through the config.
      return Collections.unmodifiableList(interceptors);
    }

    public static class ConfigBuilder {

      private ValueSupplier<String> baseUrl;
      private List<Interceptor> interceptors = new ArrayList<>();

      public ClientConfig.ConfigBuilder setBaseUrl(ValueSupplier<String> baseUrl) {
        this.baseUrl = baseUrl;
        return this;
      }

      public ClientConfig.ConfigBuilder addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
      }

      public ClientConfig build() {
        return new ClientConfig(baseUrl, interceptors);
      }
    }
  }
}
