package com.baidu;

/**
 * A request's answer: the result, or an error code and message ({@link Callback}).
 */
public interface RequestCallback<T> extends Callback<T> {
}
