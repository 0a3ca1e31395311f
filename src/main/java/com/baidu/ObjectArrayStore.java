/*
 * Uses the caller's array directly as an IndexedStore whose capacity is its length. Reads outside
 * 0 to capacity-1 give null, and writes there return false and change nothing.
 */
package com.baidu;

public class ObjectArrayStore<T> implements IndexedStore<T> {
    protected final T[] items;

    public ObjectArrayStore(T[] items) {
        this.items = items;
    }

    @Override
    public T get(int index) {
        if (!isValidIndex(index)) {
            return null;
        }
        return items[index];
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < capacity();
    }

    @Override
    public boolean set(int index, T item) {
        if (!isValidIndex(index)) {
            return false;
        }
        items[index] = item;
        return true;
    }

    @Override
    public int capacity() {
        return ArrayUtils.isEmpty(items) ? 0 : items.length;
    }
}
