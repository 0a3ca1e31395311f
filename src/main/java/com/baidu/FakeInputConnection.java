package com.baidu;

import android.view.inputmethod.InputConnection;

/**
 * An input connection to one of the keyboard's own input fields instead of the editor of the app:
 * it has its own input type and options, and can be switched on and off for editing.
 */
public interface FakeInputConnection extends InputConnection {
    int getInputType();

    int getImeOptions();

    void setEditing(boolean editing);

    boolean isEditing();
}
