package com.baidu.input.ime.hardkey;

import java.util.ArrayList;

/** A list that keeps only its newest entries (the oldest go when the limit is passed). */
public class LimitList<E> extends ArrayList<E> {
    private final int limit;

    public LimitList() {
        this(16);
    }

    public LimitList(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        while (size() > limit) {
            remove(0);
        }
        return added;
    }
}
