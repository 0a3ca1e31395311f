/*
 * Wraps a LinkedHashMap: get, put, size and containsKey pass straight through to it. iterator()
 * copies every entry into a new list of MapEntry pairs, so later puts do not change a walk already
 * begun, and remove on the returned iterator changes only that copy.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps its entries in insertion order and is walked through MapEntry objects.
 */
public class ObjectMap<K, V> {
    /**
     * Putting a key that is already present replaces its value but keeps its original place in the
     * order.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>();

    public V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public int size() {
        return map.size();
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public Iterator<MapEntry<K, V>> iterator() {
        List<MapEntry<K, V>> entries = new ArrayList<>(map.size());
        for (Map.Entry<K, V> entry : map.entrySet()) {
            entries.add(new MapEntry<>(entry.getKey(), entry.getValue()));
        }
        return entries.iterator();
    }

    /**
     * Holds the key and value as they were when iterator() ran; a later put of the same key does
     * not change this pair.
     */
    public static class MapEntry<K, V> {
        private final K key;
        private final V value;

        MapEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }
    }
}
