package com.baidu;

/** A request callback for fire-and-forget requests (used raw): failures are dropped. */
public abstract class GlobalRequestCallback<T> implements Callback<T> {
    @Override
    public void onFailure(int errorCode, String errorMsg) {
    }
}
