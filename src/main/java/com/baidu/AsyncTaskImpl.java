/*
 * Turns an AsyncSource into an AsyncCall. execute gives the source and the callback to a
 * CancelableCall and returns what that call's enqueue returns. callbackOn wraps this task in a new
 * source whose enqueue runs this task and then posts each success or failure onto the given
 * executor, so each callbackOn layer adds one thread hop.
 */
package com.baidu;

import java.util.concurrent.Executor;

public class AsyncTaskImpl<T> implements AsyncCall<T> {

  private final AsyncSource<T> enqueuer;

  private AsyncTaskImpl(AsyncSource<T> enqueuer) {
    this.enqueuer = enqueuer;
  }

  public static <R> AsyncCall<R> create(AsyncSource<R> enqueuer) {
    return new AsyncTaskImpl<>(enqueuer);
  }

  @Override
  public Cancellable execute(final Callback<T> callback) {
    return new CancelableCall<>(enqueuer, callback).enqueue();
  }

  @Override
  public AsyncCall<T> callbackOn(final Executor callbackExecutor) {
    // Captured so the anonymous source runs this outer task, not the AsyncCall that create
    // returns.
    final AsyncTaskImpl<T> self = this;
    // delegate callback executor
    return create(new AsyncSource<T>() {
      @Override
      public void enqueue(final Callback<T> callback) {
        self.execute(
            new Callback<T>() {
              @Override
              public void onFailure(final int errorCode, final String errorMsg) {
                // The error values are captured in the Runnable, so the original callback gets
                // them on the executor's thread, not on the thread that reported them.
                callbackExecutor.execute(
                    new Runnable() {
                      @Override
                      public void run() {
                        callback.onFailure(errorCode, errorMsg);
                      }
                    });
              }

              @Override
              public void onSuccess(final T result) {
                callbackExecutor.execute(
                    new Runnable() {
                      @Override
                      public void run() {
                        callback.onSuccess(result);
                      }
                    });
              }
            });
      }
    });
  }
}
