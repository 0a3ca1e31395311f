package com.baidu;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/** The InputConnection the game keyboard edits through (its own edit box, not the app's). */
public class GameInputConnection extends InputConnectionWrapper {
    public GameInputConnection(InputConnection target) {
        super(target, true);
    }
}
