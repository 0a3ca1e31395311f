/*
 * Lets InputLogic reach its host for the current service, the shift mode, shift-state refreshes,
 * the suggestion strip with or without a gesture preview, and key proximity for gestures.
 * InputLogicManager also reads the current subtype's locale from it.
 */
package com.baidu.facemoji.input.inputlogic;

import android.inputmethodservice.InputMethodService;

import com.android.inputmethod.keyboard.Proximity;
import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.facemoji.subtype.Subtype;

/** What the Latin logic needs from its host. */
public interface InputLogicListener {
    InputMethodService getCurrentInputMethodService();

    int getKeyboardShiftMode();

    void requestUpdatingShiftState(int autoCapsFlags, int recapitalizeMode);

    void showSuggestionStrip(SuggestedWords suggestedWords);

    void showGesturePreviewAndSuggestionStrip(SuggestedWords suggestedWords,
                                              boolean dismissGestureFloatingPreviewText);

    int[] getCoordinatesForCurrentKeyboard(int[] codes);

    Subtype getCurrentSubtype();

    Proximity getProximityInfo();
}
