package com.baidu.input.ime.aremotion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxSize entries in access order; the least recently used entry is
 * handed to the listener and dropped when a put goes over the size.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;
    private final OnEvictListener<K, V> listener;

    public interface OnEvictListener<K, V> {
        void onEvict(Map.Entry<K, V> eldest);
    }

    public LruCache(int maxSize, OnEvictListener<K, V> listener) {
        super(maxSize + 1, 0.75f, true);
        this.maxSize = maxSize;
        this.listener = listener;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        if (size() > maxSize) {
            if (listener != null) {
                listener.onEvict(eldest);
            }
            return true;
        }
        return false;
    }
}
