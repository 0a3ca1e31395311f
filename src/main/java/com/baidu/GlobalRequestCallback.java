package com.baidu;

/** A request callback for fire-and-forget requests: failures are dropped. */
public abstract class GlobalRequestCallback implements Callback<Object> {
    @Override
    public void onFailure(int errorCode, String errorMsg) {
    }
}
