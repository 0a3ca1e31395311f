package com.baidu;

import android.content.Context;

import com.baidu.util.ScreenStatusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时任务调度器，负责管理和执行所有定时任务
 */
public final class TimedTaskScheduler {
    private TaskQueue taskQueue;
    private List<TimedTask.TaskProvider> taskList;
    private Context appContext;

    /**
     * Keeps the application context so registered tasks don't hold a shorter-lived one.
     */
    public TimedTaskScheduler(Context context) {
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
        taskList.add(new Entry(new RegistrationTask(appContext), Entry.UPLOAD_SETTINGS));
        taskList.add(new Entry(new GuideRegistrationTask(appContext), Entry.UPLOAD_CRASHES));
        taskList.add(new Entry(new GuideInfoTask(appContext), Entry.ONLINE));
        taskList.add(new Entry(new InstallInfoTask(appContext), Entry.ONLINE));
        taskList.add(new Entry(new ShortcutInfoTask(appContext), Entry.ONLINE));
        taskList.add(new Entry(new ViewReadyTask(appContext), Entry.KEYBOARD));
        taskList.add(new Entry(new PeriodicTask(appContext), Entry.ALWAYS));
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
        for (TimedTask.TaskProvider provider : taskList) {
            // isEnabled is evaluated now on the calling thread; createTask is called only for
            // enabled providers.
            if (provider.isEnabled()) {
                taskQueue.enqueue(provider.createTask());
            }
        }

        // 最后一个任务，在其他任务之后清除标记
        TimedTask resetTask = new TimedTask() {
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

    /**
     * A registered task with the condition under which it runs: the uploads need the network and
     * their switches (1819 settings and error log, 1820/1821 crash logs) in the core settings.
     */
    private static final class Entry implements TimedTask.TaskProvider {
        static final int ALWAYS = 0;
        static final int ONLINE = 1;
        static final int UPLOAD_SETTINGS = 2;
        static final int UPLOAD_CRASHES = 3;
        static final int KEYBOARD = 4;
        private final TimedTask task;
        private final int condition;

        Entry(TimedTask task, int condition) {
            this.task = task;
            this.condition = condition;
        }

        @Override
        public TimedTask createTask() {
            return task;
        }

        @Override
        public boolean isEnabled() {
            OptionStore settings = AppContext.coreSettings;
            switch (condition) {
                case ONLINE:
                    return AppContext.networkState > 0;
                case UPLOAD_SETTINGS:
                    return AppContext.networkState > 0 && settings != null && settings.getFlag(1819);
                case UPLOAD_CRASHES:
                    return AppContext.networkState > 0 && settings != null
                            && (settings.getFlag(1820) || settings.getFlag(1821));
                case KEYBOARD:
                    return AppContext.imeService != null;
                default:
                    return settings != null;
            }
        }
    }
}
