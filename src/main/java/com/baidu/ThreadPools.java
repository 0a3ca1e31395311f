/*
 * Process-wide executors shared through static getters: a bounded thread pool sized from the CPU
 * count, six independent single-thread executors, and a main-thread executor. Each single-thread
 * executor runs its tasks one at a time in submission order, so work that must not overlap should
 * always go to the same one. The main executor posts to a Handler on the main looper, created
 * lazily on first use.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    private static Handler mainHandler;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors the pool keeps 5 core threads and may grow to 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in creation order, giving names like "RxUtils #1".
            return new Thread(r, "RxUtils #" + mCount.getAndIncrement());
        }
    };
    /**
     * ThreadPoolExecutor adds threads beyond the core count only once these 128 slots are full;
     * with the queue full and the maximum reached, the default policy rejects new tasks with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);
    private static final ExecutorService sCpuThreadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    private static final ExecutorService sSingleThreadA = Executors.newSingleThreadExecutor();
    private static final ExecutorService sSingleThreadB = Executors.newSingleThreadExecutor();
    private static final ExecutorService sSingleThreadC = Executors.newSingleThreadExecutor();
    private static final ExecutorService sSingleThreadD = Executors.newSingleThreadExecutor();
    private static final ExecutorService sSingleThreadE = Executors.newSingleThreadExecutor();
    public static final ExecutorService sSingleThreadF = Executors.newSingleThreadExecutor();


    /**
     * Creates the main-looper Handler once under the class lock and reuses it afterwards.
     */
    private static Handler getHandler() {
        if (mainHandler == null) {
            synchronized (ThreadPools.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());

                }
            }
        }
        return mainHandler;
    }

    private static Executor sMainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posting queues the task on the main thread even when called from it, so it never
            // runs inline.
            getHandler().post(command);
        }
    };

    public static Executor getMainExecutor() {
        return sMainThreadExecutor;
    }

    public static ExecutorService getPoolExecutor() {
        return sCpuThreadPool;
    }

    public static ExecutorService getSingleExecutorA() {
        return sSingleThreadA;
    }

    public static ExecutorService getSingleExecutorB() {
        return sSingleThreadB;
    }

    public static ExecutorService getSingleExecutor() {
        return sSingleThreadC;
    }

    public static ExecutorService getSingleExecutorF() {
        return sSingleThreadF;
    }


    public static ExecutorService getSingleExecutorD() {
        return sSingleThreadD;
    }


    public static ExecutorService getSingleExecutorE() {
        return sSingleThreadE;
    }

}
