/*
 * Wraps one cloud translation of source, stamped with time, whose result is delivered on the main
 * executor. The constructor builds the call from the languages DictCleaner currently holds, but
 * nothing is sent until enqueue subscribes a callback; the returned handle then drives isFinished
 * and cancel.
 */
package com.baidu;

import com.baidu.input.ime.searchservice.bean.TransResultBean;

public class TranslateTask implements Cloneable {
    private long time;
    private String source;
    private TaskChain<TransResultBean> translateCall;
    private Cancellable request;
    private boolean last, cloned, cancelled;

    public TranslateTask(long time, String source) {
        DictCleaner cleaner = DictCleaner.getInstance();
        this.time = time;
        this.source = source;
        translateCall = CloudApi.translateText(source, cleaner.getFrom(), cleaner.getTo())
                .observeOn(ThreadPools.getMainExecutor());
    }

    public long getTime() {
        return time;
    }

    public void enqueue(Callback<TransResultBean> callback) {
        if (translateCall != null) {
            request = translateCall.subscribe(callback);
        }
    }

    /**
     * A task that was never enqueued counts as finished; otherwise it is finished once its
     * subscription is disposed.
     */
    public boolean isFinished() {
        if (request != null) {
            return request.isDisposed();
        } else {
            return true;
        }
    }

    public void cancel() {
        if (request != null && !request.isDisposed()) {
            request.dispose();
        }
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Builds a fresh task instead of copying fields, so the copy has its own unsent call,
        // built with the languages current at clone time. It has no subscription, and cancelled is
        // not carried over.
        TranslateTask clone = new TranslateTask(time, source);
        clone.setCloned(cloned);
        clone.setLast(last);
        return clone;
    }

    public String getSource() {
        return source;
    }

    public boolean isCloned() {
        return cloned;
    }

    public void setCloned(boolean cloned) {
        this.cloned = cloned;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
