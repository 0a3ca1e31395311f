/*
 * Provides queries and gates an input method service can consult: whether to start or finish input
 * and the input view, the current mode and orientation, how to fill insets, key and policy
 * results, and the current input connection. Most methods return a boolean that decides whether a
 * step goes ahead.
 */
package com.baidu;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public interface ImeStateQuery {
    public boolean shouldStartInput(EditorInfo info, boolean restarting);
    public boolean shouldStartInputView(EditorInfo info, boolean restarting);
    public boolean isExtractMode();
    public boolean shouldFinishInput(boolean finishingInput);
    public boolean shouldFinishInputView(boolean finishingInput);
    /**
     * Receives the insets object to fill in and returns a boolean, unlike the void onComputeInsets
     * callback.
     */
    public boolean applyInsets(InputMethodService.Insets insets);
    public boolean isFullscreenMode();
    public boolean handleConfigChange(Configuration config);
    public boolean isPortrait();
    public boolean isCandidateVisible();
    public boolean isHardwareKeyboard();
    public boolean isShowingKeymap();
    public int getCursorPolicy();
    public int getNavigationPolicy();
    public int onKeyEvent(int keyCode, KeyEvent keyEvent);
    public int onKeyUpEvent(int keyCode, KeyEvent event);
    public InputConnection getCurrentInputConnection();
    boolean onCreate();
    /** True when the view click was handled here and the observers need not hear it. */
    boolean interceptViewClicked(boolean focusChanged);
    /**
     * Takes the same selection arguments as the lifecycle onUpdateSelection callback but returns a
     * boolean.
     */
    boolean onUpdateSelection(int oldSelStart, int oldSelEnd,
                                     int newSelStart, int newSelEnd,
                                     int candidatesStart, int candidatesEnd);
}
