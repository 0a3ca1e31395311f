package com.baidu;

/**
 * 提供异步调度方式
 */
@SuppressWarnings("unused")
public interface AsyncSource<T> {

  /**
   * 执行回调并调度
   *
   * @param callback Callback of the result
   */
  void enqueue(final Callback<T> callback);
}
