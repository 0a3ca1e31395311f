package com.baidu;

/**
 * A memory-saving map for small key sets: the support library's ArrayMap.
 */
public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> {
    public ArrayMap() {
        super();
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }
}
