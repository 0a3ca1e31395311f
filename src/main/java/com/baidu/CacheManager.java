package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory cache of the server's "icon_oem" action icons (ActionInfo). New entries are added as
 * pending and become visible on reloadCache/refresh; the cache lives in memory only, so sync and
 * flush have nothing to write.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private final List<ActionInfo> pending = new ArrayList<ActionInfo>();
    private final List<ActionInfo> actions = new ArrayList<ActionInfo>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActionInfo(ActionInfo info) {
        if (info != null) {
            pending.add(info);
        }
    }

    public synchronized void clearCache() {
        actions.clear();
    }

    /** The pending entries become the cached ones. */
    public synchronized void reloadCache() {
        if (!pending.isEmpty()) {
            actions.clear();
            actions.addAll(pending);
            pending.clear();
        }
    }

    public void refresh() {
        reloadCache();
    }

    public void sync() {
    }

    public void flush() {
    }

    public synchronized List<ActionInfo> getActionInfos() {
        return new ArrayList<ActionInfo>(actions);
    }
}
