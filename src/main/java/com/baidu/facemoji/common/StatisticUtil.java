package com.baidu.facemoji.common;

import android.util.SparseIntArray;

/** Counts usage events of the Latin keyboard by event id. */
public final class StatisticUtil {
    private static final SparseIntArray COUNTS = new SparseIntArray();

    private StatisticUtil() {
    }

    /** Counts one use of the feature with this id. */
    public static synchronized void uploadUU(int id) {
        COUNTS.put(id, COUNTS.get(id) + 1);
    }

    public static synchronized int getCount(int id) {
        return COUNTS.get(id);
    }
}
