/*
 * Base for runnable tasks: run() marks the task finished before calling the subclass's execute(),
 * so isFinished() is already true while execution is still in progress.
 */
package com.baidu;

public abstract class CallbackTask implements Runnable {
    private boolean finished = false;
    protected CloudResultCallback<ReplyBatch> callback;
    
    public CallbackTask(CloudResultCallback<ReplyBatch> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.finished = true;
        execute();
    }

    protected abstract void execute();

    public boolean isFinished() {
        return finished;
    }
}
