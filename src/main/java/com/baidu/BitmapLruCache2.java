package com.baidu;

import android.util.LruCache;

/** A least-recently-used cache holding at most maxSize entries (each counts 1). */
public class BitmapLruCache2<K, V> extends LruCache<K, V> {

    public BitmapLruCache2(int maxSize) {
        super(maxSize);
    }
}
