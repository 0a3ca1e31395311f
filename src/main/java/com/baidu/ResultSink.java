package com.baidu;

/**
 * Receives the result of an asynchronous job.
 */
public interface ResultSink<T> {

    void setResult(T result);
}
