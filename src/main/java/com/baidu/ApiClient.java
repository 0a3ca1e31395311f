package com.baidu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ApiClient for Retrofit2
 */
@SuppressWarnings("PMD")
public class ApiClient {

  private static volatile egs client;

  private static ClientConfig config;

  public static void setConfig(ClientConfig config) {
    ApiClient.config = config;
  }

  public static ClientConfig getConfig() {
    return config;
  }

  /**
   * The client is built once from the config current at first call; setConfig afterwards does not
   * rebuild it.
   */
  public static egs getClient() {
    initClient();
    return client;
  }

  /**
   * volatile plus the second null check inside the lock keep concurrent first callers from
   * building two clients.
   */
  private static void initClient() {
    if (client==null) {
      synchronized (ApiClient.class) {
        if (client==null) {
          client = createClient(config);
        }
      }
    }
  }

  public static egs createClient(ClientConfig config) {
    eby.a builder = new eby.a();
    builder.c(1, TimeUnit.MINUTES).b(1, TimeUnit.MINUTES).a(10, TimeUnit.SECONDS);

    // Interceptors are added in list order; baseUrl is read once here.
    if (config.interceptors != null && config.interceptors.size() != 0) {
      for (ebv interceptor : config.interceptors) {
        builder.b(interceptor);
      }
    }
    eby okHttpClient = builder.bxL();
    return new egs.a()
        .a(okHttpClient)
        .sz(config.baseUrl.get())
        .a(ehc.bBq())
        .a(ehb.bBp())
        .bBl();
  }


  public static class ClientConfig {

    private final ValueSupplier<String> baseUrl;
    private final List<ebv> interceptors;

    private ClientConfig(ValueSupplier<String> baseUrl, List<ebv> interceptors) {
      this.baseUrl = baseUrl;
      this.interceptors = interceptors;
    }

    public ValueSupplier<String> getBaseUrl() {
      return baseUrl;
    }

    public List<ebv> getInterceptors() {
      return Collections.unmodifiableList(interceptors);
    }

    public static class ConfigBuilder {

      private ValueSupplier<String> baseUrl;
      private List<ebv> interceptors = new ArrayList<>();

      public ClientConfig.ConfigBuilder setBaseUrl(ValueSupplier<String> baseUrl) {
        this.baseUrl = baseUrl;
        return this;
      }

      public ClientConfig.ConfigBuilder addInterceptor(ebv interceptor) {
        interceptors.add(interceptor);
        return this;
      }

      /**
       * The builder's list is shared, not copied, so interceptors added after build also appear in
       * the built config.
       */
      public ClientConfig build() {
        return new ClientConfig(baseUrl, interceptors);
      }
    }
  }
}
