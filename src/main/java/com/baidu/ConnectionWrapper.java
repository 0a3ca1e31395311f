package com.baidu;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Wrappers put around the platform input connection: wrap gives a plain pass-through wrapper,
 * wrapDefault hands the connection on unchanged.
 */
public final class ConnectionWrapper {
    private ConnectionWrapper() {
    }

    public static InputConnection wrap(InputConnection target) {
        return new InputConnectionWrapper(target, false);
    }

    public static InputConnection wrapDefault(InputConnection target) {
        return target;
    }
}
