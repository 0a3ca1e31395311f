/*
 * Static front over DataRegistry, which maps string keys to listeners. registerWithHandler wraps a
 * listener together with a MapFunction source in a ListenerWithSource before storing it. Every
 * call looks up by key and does nothing, or returns false or null, when no listener or matcher is
 * found. The async variants run the listener on a single executor and call the callback with true
 * after the listener returns; when no listener is found the callback is never called.
 */
package com.baidu;

import java.util.Map;

public class DataRegistryFacade {
    public static void register(String str, ConfigListener listener) {
        DataRegistry.register(str, listener);
    }

    public static void registerWithHandler(String str, ConfigListener listener, MapFunction source) {
        DataRegistry.register(str, new ListenerWithSource(listener, source));
    }

    public static void load(String str) {
        loadWithCallback(str, false, null);
    }

    public static void loadWithCallback(final String str, boolean runAsync, final ResultCallback callback) {
        if (DataRegistry.findListener(str) != null) {
            if (runAsync) {
                ThreadPools.getSingleExecutorD().execute(new Runnable() {
                    public void run() {
                        // The async path passes isInit true and the synchronous path passes false.
                        DataRegistry.findListener(str).onRefresh(true);
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    }
                });
                return;
            }
            DataRegistry.findListener(str).onRefresh(false);
            if (callback != null) {
                callback.onComplete(true);
            }
        }
    }

    public static <I> boolean invokeCheck(String str, I objInput) {
        if (DataRegistry.findMatcher(str) != null) {
            return DataRegistry.findMatcher(str).matches(objInput);
        }
        return false;
    }

    public static <I, R> R invoke(String str, I objInput) {
        if (DataRegistry.findMatcher(str) != null) {
            // Unchecked cast; a wrong R type fails at the caller where the result is used.
            return (R) DataRegistry.findMatcher(str).matchResult(objInput);
        }
        return null;
    }

    public static void send(String str, Map<String, ?> map) {
        sendParams(str, map, false, null);
    }

    public static void sendParams(final String str, final Map<String, ?> map, boolean runAsync, final ResultCallback callback) {
        if (DataRegistry.findListener(str) != null) {
            if (runAsync) {
                ThreadPools.getSingleExecutorD().execute(new Runnable() {
                    public void run() {
                        DataRegistry.findListener(str).onParamsUpdated(map);
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    }
                });
                return;
            }
            DataRegistry.findListener(str).onParamsUpdated(map);
            if (callback != null) {
                callback.onComplete(true);
            }
        }
    }

    /** The configuration registered under str, also when it was registered with a handler. */
    public static ConfigListener findService(String str) {
        ConfigListener listener = DataRegistry.findListener(str);
        // Unwraps ListenerWithSource, so a key registered with a handler still returns its
        // listener.
        return listener instanceof ListenerWithSource ? ((ListenerWithSource) listener).getListener() : listener;
    }
}
