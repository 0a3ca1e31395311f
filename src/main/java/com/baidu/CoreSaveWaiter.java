package com.baidu;

import java.util.concurrent.Future;

/**
 * Handle on a save of the engine data running in the background; await blocks until it is done.
 */
public final class CoreSaveWaiter {
    private final Future<?> future;

    public CoreSaveWaiter(Future<?> future) {
        this.future = future;
    }

    public void await() {
        try {
            future.get();
        } catch (Exception e) {
            // The save failed or was cancelled: nothing is left to wait for.
        }
    }
}
