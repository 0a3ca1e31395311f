/*
 * Generic data-access contract for records keyed by string id: listing, counting, lookup, writes,
 * deletion and trimming.
 */
package com.baidu;

import java.util.List;

public interface Repository<T> {

    List<T> list();

    int count();

    int getTotalCount();

    T get(String id);

    void limitRecords(int limit);

    T insert(T note);

    T edit(T note);

    int delete(T[] notes);

    int cleanRecords();

    T getLatest();
}
