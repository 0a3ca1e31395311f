/*
 * Keeps one process-wide map from string keys to TaskRequest entries whose results stay valid for
 * ten minutes after their timestamp. get returns a stored result only while fresh and deletes
 * stale ones, and put prunes old entries first once more than ten are stored. notifyListener calls
 * an entry's callback without checking its age. The map is created lazily on the first put, so
 * every read tolerates it being null.
 */
package com.baidu;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class TaskScheduler {
    private static volatile TaskScheduler instance = null;
    private Map<String, TaskRequest> entries;

    private TaskScheduler() {
    }

    /**
     * Combines a synchronized method with a double check, so only one instance is ever created.
     */
    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public void notifyListener(String key) {
        Map<String, TaskRequest> map = this.entries;
        if (map != null && map.size() != 0) {
            TaskRequest request = this.entries.get(key);
            if (request != null) {
                // Calls the callback regardless of the entry's age; the entry must have a non-null
                // listener.
                request.listener.onExpired(key);
            }
        }
    }

    public void put(String key, TaskRequest request) {
        // Pruning runs before the new entry is added, so the size it checks excludes that entry.
        evictExpired();
        if (this.entries == null) {
            this.entries = new Hashtable<>();
        }
        this.entries.put(key, request);
    }

    public TaskResult get(String key) {
        Map<String, TaskRequest> map = this.entries;
        if (map == null || map.size() == 0) {
            return null;
        }
        TaskRequest request = this.entries.get(key);
        if (request == null) {
            return null;
        }
        long timestamp = request.source.getTimestamp();
        long delta = System.currentTimeMillis() - timestamp;
        // Entries count as valid only for an age above zero and up to ten minutes. For example,
        // one saved 700000 ms ago is removed and null is returned. A timestamp at or after now
        // also counts as stale here.
        if (delta <= 0 || delta > 600000) {
            this.entries.remove(key);
            return null;
        }
        return request.source;
    }

    // Drops entries older than ten minutes once more than ten are stored.
    private void evictExpired() {
        Map<String, TaskRequest> map = this.entries;
        if (map == null || map.size() <= 10) {
            return;
        }
        // Removing through the iterator keeps the Hashtable key view consistent during the walk.
        Iterator<String> iterator = this.entries.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            TaskRequest request = this.entries.get(key);
            if (request != null) {
                TaskResult source = request.source;
                long delta = System.currentTimeMillis() - source.getTimestamp();
                if (delta < 0 || delta > 600000) {
                    iterator.remove();
                }
            }
        }
    }

    public void remove(String key) {
        Map<String, TaskRequest> map = this.entries;
        if (map != null && map.size() != 0) {
            this.entries.remove(key);
        }
    }
}
