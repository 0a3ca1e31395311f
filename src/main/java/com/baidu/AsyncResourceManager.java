package com.baidu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single background thread on which resources are loaded off the main thread.
 */
public final class AsyncResourceManager {
    private static final AsyncResourceManager INSTANCE = new AsyncResourceManager();

    private ExecutorService executor;

    private AsyncResourceManager() {
    }

    public static AsyncResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /** Stops the loader thread; queued loads are dropped. */
    public synchronized void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
