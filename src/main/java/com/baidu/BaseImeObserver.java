/*
 * Gives every IME lifecycle callback a no-op default and adds task tracking on a subclass-supplied
 * executor. Work passed to submitTracked or executeTracked runs inside a wrapper that raises an
 * atomic counter while the task runs, and isIdle reports whether that counter is zero.
 * onStartInputView posts the service's module-finished notification onto the same executor.
 */
package com.baidu;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.modular.ObservableImeService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseImeObserver implements ImeLifecycleCallbacks {
  protected ObservableImeService service;
  /**
   * Counts only tasks that are actually running; a task still queued on the executor is not
   * counted, so isIdle can be true while work waits.
   */
  private volatile AtomicInteger runningTasks;

  public BaseImeObserver(final ObservableImeService service) {
    this.service = service;
    this.runningTasks = new AtomicInteger(0);
  }

  protected abstract ExecutorService getExecutor();

  @Override
  public void onInitializeInterface() {
  }

  @Override
  public void onBindInput() {
  }

  @Override
  public void onStartInput(EditorInfo attribute, boolean restarting) {
  }

  @Override
  public void onInitFinish(EditorInfo attribute, boolean restarting) {
  }

  @Override
  public void onFinishInput() {
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onFinishCreate() {
  }

  @Override
  public void onStartInputView(final EditorInfo info, boolean restarting) {
    // The tracked helpers below have no such check and need getExecutor to return a non-null
    // executor.
    if (getExecutor() != null) {
      getExecutor().execute(() -> notifyModuleFinished());
    }
  }

  /**
   * The Future completes when r finishes; an exception from r is held in the Future, and the
   * counter is still decremented in finally.
   */
  protected Future submitTracked(final Runnable r) {
    return getExecutor().submit(() -> runTracked(r));
  }

  private void runTracked(Runnable r) {
    runningTasks.addAndGet(1);
    try {
      r.run();
    } finally {
      runningTasks.addAndGet(-1);
    }
  }

  /**
   * Unlike submitTracked, nothing is returned, so an exception from r reaches the executor's
   * thread after the counter is decremented.
   */
  protected void executeTracked(final Runnable r) {
    getExecutor().execute(() -> runTrackedAsync(r));
  }

  private void runTrackedAsync(Runnable r) {
    runningTasks.addAndGet(1);
    try {
      r.run();
    } finally {
      runningTasks.addAndGet(-1);
    }
  }

  public boolean isIdle() {
    // Example: with tracking enabled and two tasks running, this returns false until both finish.
    return !isTrackingEnabled() || runningTasks.get() == 0;
  }

  /**
   * A subclass returning false makes isIdle always true, whatever is running.
   */
  protected boolean isTrackingEnabled() {
    return true;
  }

  private void notifyModuleFinished() {
    service.notifyModuleFinishInitial();
  }

  @Override
  public void onFinishInputView(boolean finishingInput) {
  }

  @Override
  public void onWindowShown() {
  }

  @Override
  public void onWindowHidden() {
  }

  @Override
  public void onViewClicked(boolean focusChanged) {
  }

  @Override
  public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
      int candidatesStart, int candidatesEnd) {
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
  }

  @Override
  public void onPrepareExit() {
  }

  @Override
  public int getCursorPolicy() {
    // Default result; getNavigationPolicy and both key handlers also return -1 unless a subclass
    // overrides them.
    return -1;
  }

  @Override
  public int getNavigationPolicy() {
    return -1;
  }

  @Override
  public void onComputeInsets(InputMethodService.Insets outInsets) {
  }

  @Override
  public void onConfigurationUpdated(Configuration newConfig) {
  }

  @Override
  public int onKeyEvent(int keyCode, KeyEvent event) {
    return -1;
  }

  @Override
  public int onKeyUpEvent(int keyCode, KeyEvent event) {
    return -1;
  }

  @Override
  public void onUnbindInput() {
  }

}
