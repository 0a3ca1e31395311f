/*
 * Lazily builds an int-to-string table that subclasses fill in populate, and serves lookups
 * through getText and getKey. init uses double-checked locking on a volatile flag, so populate
 * runs once per instance. The lock is the class object, shared by all instances. length() returns
 * the constructor value, not the table size.
 */
package com.baidu;

import android.util.SparseArray;

public abstract class StringTableBase implements PreferenceKeyAdapter {
    protected final String tag;
    protected final boolean flag;
    protected final int length;
    private SparseArray<String> table;

    private volatile boolean initialized;

    protected StringTableBase(boolean flag, String tag, int length) {
        this.flag = flag;
        this.tag = tag;
        this.length = length;
    }

    protected abstract void populate(SparseArray<String> table);

    /**
     * Reads table directly, so init must have run first. Keys 1→a and 2→b give "|1-a|2-b|", and an
     * empty table gives "".
     */
    protected String serializeTable() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        int size = table.size();
        for (int i = 0; i < size; i++) {
            int key = table.keyAt(i);
            String val = table.get(key);
            if (first) {
                sb.append("|");
                first = false;
            }
            sb.append(key).append("-").append(val).append("|");
        }
        return sb.toString();
    }

    protected SparseArray<String> getTable() {
        init();
        return this.table;
    }

    public final void init() {
        if (!initialized) {
            synchronized (StringTableBase.class) {
                if (!initialized) {
                    table = new SparseArray<String>();
                    populate(table);
                    initialized = true;
                }
            }
        }
    }

    public int length() {
        return this.length;
    }

    public String getText(int id) {
        return (getTable() != null ? getTable().get(id) : "");
    }

    @Override
    public String getKey(int id) {
        return getText(id);
    }
}
