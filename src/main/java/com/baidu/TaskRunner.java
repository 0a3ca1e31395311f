package com.baidu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs posted tasks one after another on its own worker thread. */
public class TaskRunner {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void post(Task task) {
        if (task != null) {
            executor.execute(task);
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}
