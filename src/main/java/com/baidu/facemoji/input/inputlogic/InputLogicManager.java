/*
 * Forwards input-method lifecycle events and input callbacks to one InputLogic created in the
 * constructor, with the same listener, interceptor and dictionary proxy. The listener's current
 * subtype provides the word-list locale at creation and at each start of input. Destroy, finish
 * and orientation change all end composition the same way.
 */
package com.baidu.facemoji.input.inputlogic;

import android.view.inputmethod.EditorInfo;

import com.baidu.facemoji.input.IInputConnection;
import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.facemoji.input.WordComposer;
import com.baidu.facemoji.input.common.InputPointers;
import com.baidu.facemoji.input.dictionary.gettter.DictionaryProxy;
import com.baidu.facemoji.input.InputInterceptor;

/** Runs the Latin input logic through the life of the input method and its editors. */
public class InputLogicManager {
    public final InputLogic mInputLogic;
    private final InputLogicListener mListener;

    public InputLogicManager(InputLogicListener listener, InputInterceptor interceptor,
                             DictionaryProxy dictionaryProxy) {
        mListener = listener;
        mInputLogic = new InputLogic(listener, interceptor, dictionaryProxy);
    }

    public void onCreate() {
        // The listener must already have a subtype here. Its locale is loaded eagerly, so the
        // first startInput with the same locale skips reloading.
        mInputLogic.resetDictionaries(mListener.getCurrentSubtype().getLocale());
    }

    public void onDestroy() {
        mInputLogic.finishInput();
    }

    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        // Only the subtype's locale is passed on, and InputLogic reloads words only when it
        // differs from the loaded one.
        mInputLogic.startInput(mListener.getCurrentSubtype().getLocale());
    }

    public void onFinishInput() {
        mInputLogic.finishInput();
    }

    public void onOrientationChange(int orientation) {
        // An orientation change ends composition and keeps the composed text in the editor as
        // plain text.
        mInputLogic.finishInput();
    }

    public boolean onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                     int composingSpanStart, int composingSpanEnd) {
        return mInputLogic.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                composingSpanStart, composingSpanEnd);
    }

    public void onComposingTextClear() {
        mInputLogic.onComposingTextClear();
    }

    public void onTextInput(String text) {
        mInputLogic.onTextInput(text);
    }

    public void onPredictionInput(String originalAutoCorrection, String displayAutoCorrection) {
        mInputLogic.onPredictionInput(originalAutoCorrection, displayAutoCorrection);
    }

    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        // The repeat flag is not forwarded, so a held key acts like separate presses.
        mInputLogic.onCodeInput(primaryCode, x, y);
    }

    public void onStartBatchInput() {
        mInputLogic.onStartBatchInput();
    }

    public void onUpdateBatchInput(InputPointers pointers) {
        mInputLogic.onUpdateBatchInput(pointers);
    }

    public void onEndBatchInput(InputPointers pointers) {
        mInputLogic.onEndBatchInput(pointers);
    }

    public void onCancelBatchInput() {
        mInputLogic.onCancelBatchInput();
    }

    public void pickSuggestionManually(SuggestedWords.SuggestedWordInfo info) {
        mInputLogic.pickSuggestionManually(info);
    }

    public int getCurrentAutoCapsState() {
        return mInputLogic.getCurrentAutoCapsState();
    }

    public int getCurrentRecapitalizeState() {
        return mInputLogic.getCurrentRecapitalizeState();
    }

    public WordComposer getWordComposer() {
        return mInputLogic.getWordComposer();
    }

    public IInputConnection getInputConnection() {
        return mInputLogic.getInputConnection();
    }
}
