/*
 * Collects TimedTask objects and, on runAll, hands each one to a single executor thread shared by
 * every TaskQueue instance. Tasks therefore run one at a time in the order they were submitted,
 * and runAll returns without waiting for them. A latch-based task blocks that shared thread while
 * it waits, which delays every task queued behind it.
 */
package com.baidu;

import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue {
    private Queue<TimedTask> queue;
    private static ExecutorService executor = Executors.newSingleThreadExecutor(); // 单线程执行器

    public TaskQueue() {
        queue = new LinkedBlockingQueue<>(); // 初始化队列
    }

    // 添加任务到队列
    public void enqueue(TimedTask task) {
        queue.offer(task);
    }

    // 把队列中的所有任务提交给单线程执行器
    public void runAll() {
        TimedTask task;
        while ((task = queue.poll()) != null) { // 取出任务并提交，直到队列为空
            final TimedTask finalTask = task; // 捕获当前任务
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    finalTask.execute(); // 执行任务
                }
            });
        }
    }
}
