/*
 * Wraps an AsyncSource so its result reaches the given callback only while this object has not
 * been disposed. Call enqueue to start the call and keep the returned handle; dispose only sets a
 * shared flag, which both inner callback methods check before forwarding, so results arriving
 * afterwards are silently dropped. A null callback is allowed and simply receives nothing.
 */
package com.baidu;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelableCall<T> implements Cancellable {
    private final AsyncSource<T> call;
    private final Callback<T> callback;

    /**
     * Atomic so a dispose on one thread is seen by the callback methods running on another.
     */
    private AtomicBoolean canceled = new AtomicBoolean(false);

    public CancelableCall(AsyncSource<T> call, Callback<T> callback) {
        this.call = call;
        this.callback = callback;
    }

    public CancelableCall enqueue() {
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(int errCode, String errMessage) {
                if (isDisposed()) return;

                if (callback != null) {
                    callback.onFailure(errCode, errMessage);
                }
            }

            @Override
            public void onSuccess(T value) {
                if (isDisposed()) return;
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }
        });

        return this;
    }

    @Override
    public void dispose() {
        canceled.set(true);
    }

    @Override
    public boolean isDisposed() {
        return canceled.get();
    }
}
