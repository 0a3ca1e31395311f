package com.baidu;

import android.util.LruCache;

/** A least-recently-used cache holding at most maxSize entries (each counts 1). */
public class SimpleLruCache<K, V> extends LruCache<K, V> {

    public SimpleLruCache(int maxSize) {
        super(maxSize);
    }
}
