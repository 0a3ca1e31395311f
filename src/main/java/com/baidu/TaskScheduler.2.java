package com.baidu;

import android.content.Context;

import com.baidu.util.ScreenStatusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时任务调度器，负责管理和执行所有定时任务
 */
public final class TaskScheduler {
    private TaskQueue taskQueue;
    private List<Task2.TaskProvider> taskList;
    private Context appContext;

    /**
     * Keeps the application context so registered tasks don't hold a shorter-lived one.
     */
    public TaskScheduler(Context context) {
        this.appContext = context.getApplicationContext();
        taskList = new ArrayList<>();
        taskQueue = new TaskQueue();
        registerTasks();
    }

    /**
     * 注册所有任务
     */
    private void registerTasks() {
        // 注册需要执行的任务
        taskList.add(new LogTask(appContext));
        // Tasks run in the order they are added here, one after another on the shared single
        // thread.
        taskList.add(new DictUpdateTask(appContext));
        taskList.add(new HeartbeatTask(appContext));
        taskList.add(new ClipboardTask(appContext));
        taskList.add(new SkinTask(appContext));
        taskList.add(new CloudSyncTask(appContext));
        taskList.add(new AccountTask(appContext));
        taskList.add(new CandidateTask(appContext));
        taskList.add(new KeyboardTask(appContext));
        taskList.add(new StatTask(appContext));
        taskList.add(new DeviceTask(appContext));
        taskList.add(new PermissionTask(appContext));
        taskList.add(new BackupTask(appContext));
        taskList.add(new CleanupTask(appContext));
        taskList.add(new ReportTask(appContext));
    }

    /**
     * 执行所有任务
     */
    public final void execute() {
        // 检查屏幕状态，如果屏幕关闭或锁屏，不执行任务
        if (ScreenStatusUtils.isLockOrScreenOff()) {
            // Nothing is queued, so the reset flag keeps its current value.
            return;
        }

        // Set before any task is queued and cleared only by the final task, after all earlier
        // ones.
        AppContext.setResetPending(true);

        // 初始化网络和资源
        NetworkHelper.refresh(appContext);
        CloudStrings.initResources(appContext, false);

        // 遍历所有任务提供者，执行启用的任务
        for (Task2.TaskProvider provider : taskList) {
            // isEnabled is evaluated now on the calling thread; createTask is called only for
            // enabled providers.
            if (provider.isEnabled()) {
                taskQueue.enqueue(provider.createTask());
            }
        }

        // 最后一个任务，在其他任务之后清除标记
        Task2 resetTask = new Task2() {
            @Override
            public void execute() {
                AppContext.setResetPending(false);
            }
        };
        // runAll returns once tasks are submitted, so the flag is usually still set when execute
        // returns.
        taskQueue.enqueue(resetTask);

        // 把所有任务提交给执行器依次执行
        taskQueue.runAll();
    }
}
