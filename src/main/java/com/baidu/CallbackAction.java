/*
 * Contract for an action that parses request data with a Context, reports whether a callback is
 * due, and supplies that callback's name and parameter.
 */
package com.baidu;

import android.content.Context;

public interface CallbackAction {
    void cancel();

    void reset();

    boolean needCallback();

    boolean parse(String data, Context context);

    String getCallbackName();

    String getCallbackParam();
}
