/*
 * Fixed-capacity item storage addressed by int index.
 */
package com.baidu;

public interface IndexedStore<T> {
    T get(int index);

    boolean set(int index, T item);

    int capacity();
}
