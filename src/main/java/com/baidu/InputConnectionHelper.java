package com.baidu;

import android.view.inputmethod.InputConnection;

/** Reads around the cursor through the service's current InputConnection. */
public class InputConnectionHelper {
    private static final InputConnectionHelper INSTANCE = new InputConnectionHelper();

    public static InputConnectionHelper getInstance() {
        return INSTANCE;
    }

    private InputConnection connection() {
        return AppContext.imeService == null ? null : AppContext.imeService.getCurrentInputConnection();
    }

    public CharSequence getTextBeforeCursor(int n, int flags) {
        InputConnection ic = connection();
        return ic == null ? null : ic.getTextBeforeCursor(n, flags);
    }

    public CharSequence getTextAfterCursor(int n, int flags) {
        InputConnection ic = connection();
        return ic == null ? null : ic.getTextAfterCursor(n, flags);
    }
}
