/*
 * Wraps a chain and a callback into a new ResultSourceImpl.
 */
package com.baidu;

public class ResultSourceFactory {
    public static ResultSource create(TaskChain<String[]> predicate, Callback<String[]> callback) {
        return new ResultSourceImpl(predicate, callback);
    }
}
