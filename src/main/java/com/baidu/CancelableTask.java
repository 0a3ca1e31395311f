package com.baidu;

/**
 * A background task that a dialog can cancel while it runs (BaseDialog keeps one). Starting,
 * cancelling and the shared running state are BackgroundTask's.
 */
public abstract class CancelableTask extends BackgroundTask {

    protected CancelableTask(TaskProgressCallback listener, int code) {
        super(listener, code);
    }
}
