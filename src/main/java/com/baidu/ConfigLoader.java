package com.baidu;

import android.content.Context;

/**
 * Reloads the cell and config data of the input method, for instance after the user data was
 * reset. Set into AppContext.configLoader by whoever keeps that data; it may stay unset.
 */
public interface ConfigLoader {

    /** Reads the data again. */
    void init(Context context);
}
