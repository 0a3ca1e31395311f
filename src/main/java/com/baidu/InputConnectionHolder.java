/*
 * Declares one accessor for obtaining an InputConnection.
 */
package com.baidu;

import android.view.inputmethod.InputConnection;

interface InputConnectionHolder {
    InputConnection getConnection();
}
