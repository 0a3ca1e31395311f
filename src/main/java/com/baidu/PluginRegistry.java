package com.baidu;

/**
 * Keeps one lazily created instance per Plugin class, keyed by class name in a static map. get
 * creates the instance through register on first use. register needs an accessible no-arg
 * constructor; when creation fails it only prints the stack trace, so get returns null.
 */
public class PluginRegistry {

    private static android.support.v4.util.ArrayMap<String, Plugin> cache = new android.support.v4.util.ArrayMap<>();


    public static <T extends Plugin> void register(Class<T> clazz) {
        try {
            if (cache.get(clazz.getName()) == null) {
                T instance = clazz.newInstance();
                cache.put(clazz.getName(), instance);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Plugin> T get(Class<T> clazz) {
        Plugin plugin = cache.get(clazz.getName());
        if (plugin == null) {
            register(clazz);
            plugin = cache.get(clazz.getName());
        }
        return (T) plugin;
    }

}
