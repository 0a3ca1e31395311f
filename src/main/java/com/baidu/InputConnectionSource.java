/*
 * Supplies an InputConnection along with its editor's input type and IME options.
 */
package com.baidu;

import android.view.inputmethod.InputConnection;

public interface InputConnectionSource {
    InputConnection getInputConnection();

    int getImeOptions();

    int getInputType();
}
