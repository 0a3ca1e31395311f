package com.baidu;

/** Where the listeners of an event store their result. */
public class EventResultCallback<T> {
    private T result;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
