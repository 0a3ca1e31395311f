/*
 * Lists the hooks an input method module receives as the service binds, starts and finishes input
 * and the input view, shows or hides its window, and sees clicks, selection changes, configuration
 * changes, insets and key events. Most are notifications. The four int-returning methods let an
 * observer answer with a policy or key result, which BaseImeObserver defaults to -1.
 */
package com.baidu;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

public interface ImeLifecycleCallbacks {
  void onInitializeInterface();

  void onBindInput();

  void onStartInput(EditorInfo info, boolean restarting);

  void onInitFinish(EditorInfo attribute, boolean restarting);

  void onFinishInput();

  void onDestroy();

  void onFinishCreate();

  void onStartInputView(EditorInfo info, boolean restarting);

  void onFinishInputView(boolean finishingInput);

  void onWindowShown();

  void onWindowHidden();

  void onViewClicked(boolean focusChanged);

  void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                         int candidatesStart, int candidatesEnd);

  void onConfigurationChanged(Configuration newConfig);

  void onPrepareExit();

  int getCursorPolicy();

  int getNavigationPolicy();

  void onComputeInsets(InputMethodService.Insets outInsets);

  void onConfigurationUpdated(Configuration newConfig);

  int onKeyEvent(int keyCode, KeyEvent event);

  int onKeyUpEvent(int keyCode, KeyEvent event);

  void onUnbindInput();

}
