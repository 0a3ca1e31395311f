package com.baidu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: a pool for independent background jobs and one single-thread executor for jobs
 * that must run in order.
 */
public final class ExecutorManager {

    private static ExecutorService poolExecutor;
    private static ExecutorService singleExecutor;

    private ExecutorManager() {
    }

    public static synchronized ExecutorService getPoolExecutor() {
        if (poolExecutor == null) {
            poolExecutor = Executors.newCachedThreadPool();
        }
        return poolExecutor;
    }

    public static synchronized ExecutorService getSingleExecutorD() {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        return singleExecutor;
    }
}
