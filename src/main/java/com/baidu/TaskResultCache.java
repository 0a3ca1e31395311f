/*
 * Map of raw task results guarded by its own monitor and keyed by ConnectionTask equality.
 */
package com.baidu;

import java.util.HashMap;
import java.util.Map;

class TaskResultCache {
    private Map<ConnectionTask, Object> cache = new HashMap<>();

    TaskResultCache() {
    }

    synchronized boolean contains(ConnectionTask connectionTask) {
        return this.cache.containsKey(connectionTask);
    }

    /**
     * A missing key passes null to convertResult, which both task types turn into null.
     */
    public synchronized <T> T get(ConnectionTask<T> connectionTask) {
        return connectionTask.convertResult(this.cache.get(connectionTask));
    }

    public synchronized void put(ConnectionTask connectionTask, Object result) {
        this.cache.put(connectionTask, result);
    }

    synchronized void clear() {
        this.cache.clear();
    }
}
