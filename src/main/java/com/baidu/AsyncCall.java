package com.baidu;

import java.util.concurrent.Executor;

/**
 * <p>Abstraction of asynchronous task, basically it is a lighter version of {@link TaskChain}. By
 * basically calling {@link #execute(Callback)} with a transformation {@link
 * AsyncSource#enqueue(Callback)}, common implementation like {@link AsyncTaskImpl} is ready
 * </p>
 * <p>
 * Callback methods are {@link Callback#onSuccess(Object)} and {@link
 * Callback#onFailure(int, String)}.
 * </p>
 */
public interface AsyncCall<T> {

  /**
   * Exeucte the task or enqueue a task
   *
   * @param callback Callback of the result
   */
  Cancellable execute(final Callback<T> callback);

  /**
   * Return a new {@link AsyncCall} delegating callback executor .
   *
   * @param callbackExecutor check {@link #execute(Callback)}
   */
  AsyncCall<T> callbackOn(Executor callbackExecutor);
}
