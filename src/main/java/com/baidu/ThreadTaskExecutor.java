/*
 * Runs posted tasks in order on a HandlerThread that is started on demand and stopped when idle.
 * postTask creates the thread and handler if needed and queues RUN_WORK. After each task, runTask
 * schedules CHECK_IDLE idleDelay ms later. quitIfIdle then quits and drops the thread if no work
 * is queued, so the next post starts a new one. mLock guards the thread and handler fields.
 * callAsync delivers results on the caller's thread, and callSync blocks the caller until the
 * result arrives or the timeout passes.
 */
package com.baidu;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 中规中矩的后台工作者线程，线程启动后的发送的消息顺序执行，并且在执行完当前所有排队的任务后就自动退出；
 * 在Idle状态下，添加新的工作，线程会重新启动
 */
public class ThreadTaskExecutor
{
    /**
     * 异步回调数据
     */
    public interface ResultCallback<T>
    {
        public void onResult(T result);
    }
        
    private final Object mLock = new Object();
    private HandlerThread mThread;
    private Handler mHandler;
    private final String threadName;
    private final int mPriority;
    private final int idleDelay;
    private int threadStartCount;
    
    private static final int CHECK_IDLE = 0;
    private static final int RUN_WORK = 1;
    
    public ThreadTaskExecutor(String name, int priority, int idleDelayInMs)
    {
        threadName = name;
        mPriority = priority;
        idleDelay = idleDelayInMs;
        
        threadStartCount = 0;
    }

    /**
     * 异步调用线程
     * @param callback 用于在线程中工作，主线程提供的回调异步返回执行结果
     */
    public <T> void callAsync(
            final Callable<T> callable,
            final ResultCallback<T> callback)
    {
        // Created on the calling thread, which therefore needs a Looper; the callback runs there.
        final Handler handler = new Handler();
        postTask(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = callable.call();
                } catch (Exception e) {
                }
                
                final T result1 = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result1);
                    }
                });
            }
        });
    }
    
    public <T> T callSync(
            final Callable<T> callable,
            final int timeout) throws InterruptedException
    {
        // 如果任务中有逻辑处理，在用户界面等待，会导致界面卡死一段时间
        final ReentrantLock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        final AtomicReference<T> result = new AtomicReference<T>();
        // True while the task is pending; the worker sets it to false when done.
        final AtomicBoolean done = new AtomicBoolean(true);
        
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(callable.call());
                } catch (Exception e) {
                }
                lock.lock();
                try {
                    done.set(false);
                    condition.signal();
                } finally {
                    lock.unlock();
                }
            }
        });
        
        lock.lock();
        try {
            // If the task finished before the lock was taken, its signal has already passed, so
            // the result is returned at once.
            if (!done.get()) {
                return result.get();
            }
            
            long timeoutInNs = TimeUnit.MILLISECONDS.toNanos(timeout);
            // awaitNanos returns the time left. The loop repeats after spurious wakeups until the
            // flag clears or the time runs out. An interrupt ends the wait.
            do {
                timeoutInNs = condition.awaitNanos(timeoutInNs);
                if (!done.get()) {
                    return result.get();
                }
            } while(timeoutInNs > 0);
            
        } finally {
            lock.unlock();
        }
        
        // A timeout surfaces as InterruptedException; the task may still run later, and its result
        // is then not read.
        throw new InterruptedException("timeout");
    }
    
    private void postTask(Runnable task) {
        synchronized(mLock) {
            if (mThread == null) {
                mThread = new HandlerThread(threadName, mPriority);
                mThread.start();
                mHandler = new Handler(mThread.getLooper(), messageCallback);
                threadStartCount++;
            }

            // Removing a pending CHECK_IDLE stops the thread from quitting before this work runs.
            mHandler.removeMessages(CHECK_IDLE);
            Message message = mHandler.obtainMessage(RUN_WORK, task);
            mHandler.sendMessage(message);
        }
    }
    
    private void runTask(Runnable task) {
        task.run();
        
        synchronized(mLock) {
            // Each finished task restarts the idle timer, so the thread quits idleDelay ms after
            // the last task.
            mHandler.removeMessages(CHECK_IDLE);
            Message idleMessage = mHandler.obtainMessage(CHECK_IDLE);
            mHandler.sendMessageDelayed(idleMessage, idleDelay);
        }
    }
    
    private void quitIfIdle() {
        synchronized(mLock) {
            // postTask queues under the same lock. A task posted before this check keeps the
            // thread alive; one posted after starts a new thread.
            if (!mHandler.hasMessages(RUN_WORK)) {
                mThread.quit();
                mThread = null;
                mHandler = null;
            }
        }
    }
    
    private Handler.Callback messageCallback = new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message message) {

            switch(message.what) {
            case RUN_WORK :
                runTask((Runnable) message.obj);
                break;
            case CHECK_IDLE :
                quitIfIdle();
                break;
            }
            return true;
        }
    };
}
