package com.baidu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts one batch's outstanding tasks. It is finished when countDown has run as often as the
 * initial count; a count of 0 is finished at once.
 */
class TaskCounter {

    private AtomicInteger remaining;

    private List<Future> futures;

    public TaskCounter(int count) {
        remaining = new AtomicInteger(count);
        futures = new ArrayList<>();
    }

    public void addFuture(Future future) {
        futures.add(future);
    }

    /** Returns true for the call that brings the count to zero, and for no other. */
    public boolean countDown() {
        return remaining.decrementAndGet() == 0;
    }

    public boolean isFinished() {
        return remaining.get() == 0;
    }
}
