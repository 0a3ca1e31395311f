/*
 * Base for one-shot jobs that run on their own thread. start sets a static busy flag shared by
 * every task, and run waits 511 ms, calls the subclass's execute, reports 0 to the listener if
 * execute throws, then drops the listener and clears the flag.
 */
package com.baidu;

public abstract class BackgroundTask implements Runnable {

    protected static boolean sRunning;
    protected TaskProgressCallback listener;
    protected int code;
    protected boolean mCanceled = false;

    public BackgroundTask(TaskProgressCallback listen, int code) {
        this.listener = listen;
        this.code = code;
        mCanceled = false;
    }

    /**
     * @return 没有后台任务在运行时返回 true
     */
    public static final boolean isRunning() {
        return !sRunning;
    }

    /**
     * Only sets a flag; each execute must poll mCanceled itself.
     */
    public final void cancel() {
        mCanceled = true;
    }

    public final void start() {
        sRunning = true;
        new Thread(this).start();
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(511);
            execute();
        } catch (Exception e) {
            if (listener != null) {
                listener.toUI(code, 0);
            }
        }
        listener = null;

        sRunning = false;
    }

    protected abstract void execute();
}
