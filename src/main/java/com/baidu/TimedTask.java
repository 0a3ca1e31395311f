package com.baidu;

/**
 * 定时任务接口，所有具体任务必须实现该接口
 */
public interface TimedTask {
    /**
     * 执行任务
     */
    void execute();

    /**
     * 任务提供者接口，用于创建任务和判断是否启用
     */
    interface TaskProvider {
        /**
         * 创建任务
         */
        TimedTask createTask();

        /**
         * 判断任务是否启用
         */
        boolean isEnabled();
    }
}
