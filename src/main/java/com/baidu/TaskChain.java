/*
 * Chainable asynchronous pipeline: map and flatMap transform the value, observeOn and subscribeOn
 * choose threads, and subscribe starts the work and returns a Cancellable.
 */
package com.baidu;

import java.util.concurrent.Executor;

@SuppressWarnings("unused")
public interface TaskChain<T> {
  <R> TaskChain<R> map(MapFunction<T, R> mapFunction);

  <R> TaskChain<R> flatMap(MapFunction<T, TaskChain<R>> mapFunction);

  TaskChain<T> observeOn(Executor executor);

  TaskChain<T> observeOnType(byte scheduleType);

  TaskChain<T> subscribeOn(Executor executor);

  Cancellable subscribe(Callback<T> callback);

  // Callers also run a chain by these names.

  default TaskChain<T> executeOn(Executor executor) {
    // Alias of subscribeOn; enqueue and request below likewise just call subscribe.
    return subscribeOn(executor);
  }

  default Cancellable enqueue(Callback<T> callback) {
    return subscribe(callback);
  }

  default Cancellable request(Callback<T> callback) {
    return subscribe(callback);
  }
}
