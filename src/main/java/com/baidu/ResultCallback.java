package com.baidu;

/**
 * Receives the result of an asynchronous job. Implementers override the one callback they use;
 * every callback passes the result on to the next (onComplete, onResult, onCallback, accept).
 */
public interface ResultCallback<T> {

    default void onComplete(T result) {
        onResult(result);
    }

    default void onResult(T result) {
        onCallback(result);
    }

    default void onCallback(T result) {
        accept(result);
    }

    default void accept(T result) {
    }
}
