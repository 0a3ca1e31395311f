package com.baidu;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/** An InputConnection into an edit box of the IME's own (not the app's editor). */
public class ImeInputConnection extends InputConnectionWrapper {
    public ImeInputConnection(InputConnection target) {
        super(target, true);
    }
}
