/*
 * Delivers messages to a weakly held target, so a pending message doesn't keep it alive.
 * handleMessage runs onPreMessage for every message, and then runs onTypedMessage with the target
 * only while the target hasn't been collected.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class TypedWeakHandler<T> extends Handler {
    private WeakReference<T> targetRef;

    protected void onPreMessage(Message msg) {
    }

    protected void onTypedMessage(Message msg, T target) {
    }

    public TypedWeakHandler(T target) {
        this.targetRef = new WeakReference<>(target);
    }

    public TypedWeakHandler(Looper looper, T target) {
        super(looper);
        this.targetRef = new WeakReference<>(target);
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        onPreMessage(msg);
        if (isTargetCleared()) {
            return;
        }
        T target = this.targetRef.get();
        onTypedMessage(msg, target);
    }

    /**
     * A non-null reference whose target is gone means the target was collected. A handler built
     * with a null target therefore never dispatches.
     */
    private boolean isTargetCleared() {
        WeakReference<T> weakReference = this.targetRef;
        return weakReference != null && weakReference.get() == null;
    }
}
