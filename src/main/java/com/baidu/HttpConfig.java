package com.baidu;

import java.util.Map;

/**
 * Settings of the HTTP layer made at start-up: where the User-Agent comes from, and the factory
 * that turns a path and form parameters into a request on the API service.
 */
public final class HttpConfig {
    /** Makes the request for a path with form parameters; fromConfig picks the config base URL. */
    public interface ApiFactory {
        Object create(boolean fromConfig, String path, Map<String, String> params);
    }

    private static ValueSupplier<String> userAgentProvider;
    private static ApiFactory apiFactory;

    private HttpConfig() {
    }

    public static void setUserAgentProvider(ValueSupplier<String> provider) {
        userAgentProvider = provider;
    }

    public static String getUserAgent() {
        return userAgentProvider != null ? userAgentProvider.get() : null;
    }

    public static void setApiFactory(ApiFactory factory) {
        apiFactory = factory;
    }

    public static ApiFactory getApiFactory() {
        return apiFactory;
    }
}
