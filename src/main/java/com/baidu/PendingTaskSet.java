package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection reads AsyncTextReader has submitted and that have not delivered yet. A task
 * counts as pending while a runnable for an equal task is held.
 */
final class PendingTaskSet {
    private final List<AsyncTextReader.TaskRunnable<?>> runnables = new ArrayList<>();

    synchronized void add(AsyncTextReader.TaskRunnable<?> runnable) {
        runnables.add(runnable);
    }

    synchronized void remove(AsyncTextReader.TaskRunnable<?> runnable) {
        runnables.remove(runnable);
    }

    synchronized boolean contains(ConnectionTask<?> task) {
        for (AsyncTextReader.TaskRunnable<?> runnable : runnables) {
            if (runnable.getTask().equals(task)) {
                return true;
            }
        }
        return false;
    }

    synchronized void clear() {
        runnables.clear();
    }
}
