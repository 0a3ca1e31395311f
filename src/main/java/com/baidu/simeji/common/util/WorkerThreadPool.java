/*
 * Runs background work on one shared executor of three threads whose queue is a priority queue.
 * Each Runnable is wrapped in a Task that sorts first by its priority flag and then by a
 * submission number. Waiting priority tasks therefore leave the queue first, and tasks of equal
 * priority leave in submission order. Tasks only wait in the queue once all three threads are
 * busy, and idle threads end after 30 seconds.
 */
package com.baidu.simeji.common.util;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Background workers; queued priority tasks start before the others, else in order. */
public final class WorkerThreadPool {
    private static final WorkerThreadPool INSTANCE = new WorkerThreadPool();
    private static final int THREADS = 3;

    private final AtomicLong mSequence = new AtomicLong();
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(THREADS, THREADS,
            30L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());

    private final class Task implements Runnable, Comparable<Task> {
        final Runnable runnable;
        final boolean priority;
        /**
         * Taken from the pool-wide counter when the task is created, so ties are broken first-in
         * first-out.
         */
        final long sequence = mSequence.getAndIncrement();

        Task(Runnable runnable, boolean priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(Task other) {
            if (priority != other.priority) {
                return priority ? -1 : 1;
            }
            return Long.compare(sequence, other.sequence);
        }
    }

    private WorkerThreadPool() {
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static WorkerThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        execute(runnable, false);
    }

    public void execute(Runnable runnable, boolean priority) {
        mExecutor.execute(new Task(runnable, priority));
    }
}
