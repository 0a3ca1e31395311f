package com.baidu.facemoji;

import android.inputmethodservice.InputMethodService;

import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.facemoji.keyboard.external.KeyboardExt;

/** The input method that hosts LatinManager: it shows the suggestions and the keyboards. */
public interface LatinListener {
    InputMethodService getInputMethodService();

    void showSuggestionStrip(SuggestedWords suggestedWords);

    void showGesturePreviewAndSuggestionStrip(SuggestedWords suggestedWords,
                                              boolean dismissGestureFloatingPreviewText);

    void showEmojiKeyboard();

    /** The keyboard with this id (0 to 6) is to be shown now. */
    void invalidateKeyboard(int keyboardId, KeyboardExt keyboard);
}
