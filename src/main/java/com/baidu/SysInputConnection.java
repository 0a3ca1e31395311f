package com.baidu;

import android.view.inputmethod.InputConnection;

/**
 * The connection to the editor of the app the input method serves (as opposed to the input
 * method's own editors, FakeInputConnection).
 */
public interface SysInputConnection extends InputConnection {
}
