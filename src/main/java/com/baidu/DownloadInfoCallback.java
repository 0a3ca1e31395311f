/*
 * Single-method callback that hands an asynchronous result of type T to its caller.
 */
package com.baidu;

public interface DownloadInfoCallback<T> {
    void onResponse(T response);
}
