package com.baidu;

/**
 * Receives the result of an asynchronous job.
 */
public interface ResultCallback4<T> {

    void setResult(T result);
}
