/*
 * Receives a task's outcome: either a result, or an error code with a message.
 */
package com.baidu;

@SuppressWarnings("unused")
public interface Callback<T> {

  void onSuccess(T result);

  void onFailure(int errorCode, String errorMsg);
}
