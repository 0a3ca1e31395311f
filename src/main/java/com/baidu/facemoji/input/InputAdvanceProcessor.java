/*
 * Hands keyboard load, reset, shift update, key press and release, sliding and event calls one to
 * one to the KeyboardState given at construction. Each call carries the current auto-caps flags
 * and recapitalize mode, and that state decides which keyboard shows. The booleans returned come
 * straight from the state.
 */
package com.baidu.facemoji.input;

import com.baidu.facemoji.input.event.Event;
import com.baidu.facemoji.keyboard.state.KeyboardState;

/** Passes the input events that change which keyboard shows to the keyboard state. */
public class InputAdvanceProcessor {
    private final KeyboardState mKeyboardState;

    public InputAdvanceProcessor(KeyboardState keyboardState) {
        mKeyboardState = keyboardState;
    }

    public void onLoadKeyboard(int autoCapsFlags, int recapitalizeMode) {
        mKeyboardState.onLoadKeyboard(autoCapsFlags, recapitalizeMode);
    }

    public void onResetKeyboardStateToAlphabet(int autoCapsFlags, int recapitalizeMode) {
        mKeyboardState.onResetKeyboardStateToAlphabet(autoCapsFlags, recapitalizeMode);
    }

    public boolean onUpdateShiftState(int autoCapsFlags, int recapitalizeMode) {
        return mKeyboardState.onUpdateShiftState(autoCapsFlags, recapitalizeMode);
    }

    public boolean onEvent(Event event, int autoCapsFlags, int recapitalizeMode) {
        return mKeyboardState.onEvent(event, autoCapsFlags, recapitalizeMode);
    }

    /**
     * A manually picked suggestion is passed on only as a shift-state update with the same flags.
     * Unlike onUpdateShiftState, its result is dropped.
     */
    public void pickSuggestionManually(int autoCapsFlags, int recapitalizeMode) {
        mKeyboardState.onUpdateShiftState(autoCapsFlags, recapitalizeMode);
    }

    /**
     * Called when sliding input ends; the state is updated with the current caps flags, like the
     * other calls.
     */
    public void onFinishSlidingInput(int autoCapsFlags, int recapitalizeMode) {
        mKeyboardState.onFinishSlidingInput(autoCapsFlags, recapitalizeMode);
    }

    public void onPressKey(int code, boolean isSinglePointer, int autoCapsFlags, int recapitalizeMode) {
        mKeyboardState.onPressKey(code, isSinglePointer, autoCapsFlags, recapitalizeMode);
    }

    /**
     * withSliding is passed through unchanged; this class does no extra handling for a release at
     * the end of a slide.
     */
    public void onReleaseKey(int code, boolean withSliding, int autoCapsFlags, int recapitalizeMode) {
        mKeyboardState.onReleaseKey(code, withSliding, autoCapsFlags, recapitalizeMode);
    }
}
