package com.baidu;

/**
 * A Cancellable that can be used to cancel work.
 */
@SuppressWarnings("unused")
public interface Cancellable {

  /**
   * Cancel the underly task or work.
   */
  void dispose();

  /**
   * @return true if this resource has been disposed.
   */
  boolean isDisposed();
}
