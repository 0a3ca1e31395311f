package com.baidu;

import android.content.Context;

/**
 * A task kept in TaskRegistry under an id: downloads and the URL look-ups before them. Running it
 * with execute(id) registers it; the registry activates it, which starts it. Listeners hear state
 * 1 when it starts, 2 on progress and 3 when it ends. getState tells how it ended: 0 fine, 2 a
 * network failure worth retrying later, other values another failure.
 *
 * Subclasses do the work in start() and stop() and call onStarted, setProgress and complete.
 */
public class DownloadItem {
    public interface StateListener {
        void onStateChange(DownloadItem item, int state);
    }

    public static final int STATE_STARTED = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_FINISHED = 3;

    protected StateListener stateListener;
    private int key;
    private volatile int progress;
    private volatile boolean running;
    private volatile boolean finished;
    private volatile boolean success;
    private volatile boolean installed;
    private volatile boolean cancelled;
    protected volatile int errorState;
    private Object tag;

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setListener(StateListener listener) {
        setStateListener(listener);
    }

    public StateListener getStateListener() {
        return stateListener;
    }

    /** Does the work; subclasses start it here, off the caller's thread. */
    public void start() {
    }

    /** Stops the work started by start(). */
    public void stop() {
    }

    /** Whether there is something to run. */
    public boolean hasSource() {
        return true;
    }

    /** Registers the task under the id; the registry starts it when a slot is free. */
    public void execute(int key) {
        this.key = key;
        cancelled = false;
        finished = false;
        TaskRegistry.registerTask(key, this);
    }

    public void startTask(int key) {
        execute(key);
    }

    /**
     * Runs now when the network level is at least netLevel; otherwise it waits in the registry
     * until that network is there.
     */
    public void startOnNetwork(int key, int netLevel, Context context) {
        this.key = key;
        if (netLevel > 0 && InputCoreManager.netType < netLevel) {
            TaskRegistry.deferTaskAt(context, this, netLevel);
        } else {
            execute(key);
        }
    }

    /** Like startOnNetwork; the kind is the network level needed. No notification is shown. */
    public void startSilently(int key, int kind, Context context) {
        startOnNetwork(key, kind, context);
    }

    /** Called by the registry when the task gets its slot. */
    public void activate() {
        if (!running && !finished) {
            start();
        }
    }

    /** Stops the task; listeners hear it end unsuccessfully. It stays registered until replaced. */
    public void cancel() {
        cancelled = true;
        stop();
        if (!finished) {
            errorState = 1;
            running = false;
            finished = true;
            success = false;
            notifyState(STATE_FINISHED);
        }
    }

    /** The registry replaced this task with another under the same id. */
    public void release() {
        stop();
        running = false;
    }

    protected void onStarted() {
        running = true;
        finished = false;
        notifyState(STATE_STARTED);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        notifyState(STATE_PROGRESS);
    }

    /** Sets the progress as done of total, in percent. */
    public void setProgress(int done, int total) {
        this.progress = total > 0 ? (int) (done * 100L / total) : 0;
    }

    /** Ends the task and leaves the registry. */
    protected void complete(boolean success) {
        if (finished) {
            return;
        }
        this.success = success;
        if (success) {
            errorState = 0;
            progress = 100;
        } else if (errorState == 0) {
            errorState = 3;
        }
        running = false;
        finished = true;
        TaskRegistry.unregisterTask(key, this);
        notifyState(STATE_FINISHED);
    }

    protected void notifyState(int state) {
        StateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChange(this, state);
        }
    }

    public int getKey() {
        return key;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        return finished && success;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    /** 0 fine, 1 cancelled or stopped, 2 network failure (retry later), 3 other failure. */
    public int getState() {
        return errorState;
    }

    public int getStatus() {
        return getState();
    }

    public int getErrorCode() {
        return getState();
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
