/*
 * Single-method callback delivering one asynchronous result of type T.
 */
package com.baidu;

public interface ResponseCallback<T> {
    void onResponse(T content);
}
