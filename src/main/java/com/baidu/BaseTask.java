package com.baidu;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A unit of background work. run() does it on the caller's thread, start() on a worker thread.
 * A task in a chain hands its result to its TaskContext with complete(result). Listeners hear
 * state 1 when it starts, 2 on progress and 3 when it ends.
 */
public abstract class BaseTask implements Runnable {
    public interface StateListener {
        void onStateChange(BaseTask task, int state);
    }

    public static final int STATE_STARTED = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_FINISHED = 3;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Where a chained task's result goes. */
    protected TaskContext callback;
    protected final int priority;
    private final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();
    private volatile int progress;
    private volatile boolean running;
    private volatile boolean finished;
    private volatile boolean succeeded;
    private volatile boolean result;
    private Object tag;

    public BaseTask() {
        this(null, 0);
    }

    public BaseTask(TaskContext context) {
        this(context, 0);
    }

    public BaseTask(TaskContext context, int priority) {
        this.callback = context;
        this.priority = priority;
    }

    /** The work itself. */
    protected abstract void execute();

    @Override
    public void run() {
        execute();
    }

    /** Runs the task on a worker thread; true when it was handed to one. */
    public boolean start() {
        EXECUTOR.execute(this);
        return true;
    }

    /** Hands the result of a chained task on to its context. */
    protected void complete(Object result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    public void addStateListener(StateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    protected void notifyState(int state) {
        if (state == STATE_STARTED) {
            running = true;
            finished = false;
        } else if (state == STATE_FINISHED) {
            running = false;
            finished = true;
        }
        for (StateListener listener : listeners) {
            listener.onStateChange(this, state);
        }
    }

    protected void setProgress(int progress) {
        this.progress = progress;
        notifyState(STATE_PROGRESS);
    }

    /** Ends the task: sets whether it succeeded and tells the listeners. */
    protected void finish(boolean succeeded) {
        this.succeeded = succeeded;
        this.result = succeeded;
        if (succeeded) {
            progress = 100;
        }
        notifyState(STATE_FINISHED);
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

    public boolean isSucceeded() {
        return finished && succeeded;
    }

    public boolean isSuccess() {
        return isSucceeded();
    }

    public boolean isSuccessful() {
        return isSucceeded();
    }

    /** The caller's verdict after the task ended, such as "downloaded and the file checks out". */
    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
