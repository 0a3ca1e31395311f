package com.baidu;

/**
 * The plugin registry under the name some callers use: see {@link PluginRegistry}.
 */
public final class Dispatcher {
    private Dispatcher() {
    }

    public static <T extends Plugin> T get(Class<T> type) {
        return PluginRegistry.get(type);
    }
}
