package com.baidu;

import com.baidu.input_heisha.ImeService;

/**
 * Helper of the input controller that reads the text around the cursor of the current editor.
 */
public class InputAssistant {
    private final ImeService service;

    public InputAssistant(ImeService service) {
        this.service = service;
    }

    public CharSequence getTextBeforeCursor(int length) {
        android.view.inputmethod.InputConnection ic = service.getCurrentInputConnection();
        return ic != null ? ic.getTextBeforeCursor(length, 0) : null;
    }

    public CharSequence getTextAfterCursor(int length) {
        android.view.inputmethod.InputConnection ic = service.getCurrentInputConnection();
        return ic != null ? ic.getTextAfterCursor(length, 0) : null;
    }
}
