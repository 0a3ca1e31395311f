package com.baidu;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its target weakly, so a pending message does not keep a closed
 * screen alive; getTarget() is null once the target is gone.
 */
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> target;

    public WeakHandler(T target) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    public T getTarget() {
        return target.get();
    }
}
