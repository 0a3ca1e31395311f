package com.baidu;

/**
 * Runs a piece of work on the single background thread used for saving and hands back a waiter.
 */
public final class DeferredTask {
    public CoreSaveWaiter submit(Runnable work) {
        return new CoreSaveWaiter(ThreadPools.getSingleExecutorD().submit(work));
    }
}
