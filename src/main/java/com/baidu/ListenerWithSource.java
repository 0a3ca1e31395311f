package com.baidu;

import java.util.Map;

/**
 * A registered configuration together with the function that answers queries against it (the
 * registry's matcher for that key). Reloads and new params go to the configuration.
 */
public class ListenerWithSource implements ConfigListener {
    private final ConfigListener listener;
    private final MapFunction source;

    public ListenerWithSource(ConfigListener listener, MapFunction source) {
        this.listener = listener;
        this.source = source;
    }

    public ConfigListener getListener() {
        return listener;
    }

    public MapFunction getSource() {
        return source;
    }

    @Override
    public Object getData() {
        return listener.getData();
    }

    @Override
    public void onRefresh(boolean isInit) {
        listener.onRefresh(isInit);
    }

    @Override
    public void onParamsUpdated(Map<String, ?> params) {
        listener.onParamsUpdated(params);
    }
}
