/*
 * Runs a subclass's doRun between preparing and awaiting a CountDownLatch sized by getStepCount,
 * so execute blocks until that many releaseWait calls arrive or five seconds pass. A step count of
 * zero or less creates no new latch, and with no latch at all execute returns right after doRun.
 * The finished flag is cleared before each run and set once waiting ends, whether it ends by
 * count, timeout or interrupt.
 */
package com.baidu;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CountdownTask implements TimedTask {
    protected final Context appContext;
    private volatile AtomicBoolean finished = new AtomicBoolean(false);
    private CountDownLatch latch;

    public CountdownTask(Context context) {
        appContext = context;
    }

    @Override
    public final void execute() {
        prepareLatch();   // 准备 latch
        doRun();          // 执行任务逻辑
        awaitLatch();     // 等待完成
    }

    protected final void prepareLatch() {
        finished.set(false);
        int step = getStepCount();
        if (step > 0) {
            latch = new CountDownLatch(step);
        }
    }

    protected final void awaitLatch() {
        if (latch == null) {
            finished.set(true); // 无需等待，直接标记完成
            return;
        }
        try {
            latch.await(5, TimeUnit.SECONDS); // 设置超时，避免永久阻塞
        } catch (InterruptedException e) {
        } finally {
            finished.set(true);
        }
    }

    /**
     * Each call lowers the count by one, and CountDownLatch ignores calls once the count reaches
     * zero, so extra callbacks do no harm.
     */
    protected final void releaseWait() {
        if (latch != null) {
            latch.getCount();
            latch.countDown();
        }
    }

    protected abstract void doRun();

    protected abstract int getStepCount();
}
