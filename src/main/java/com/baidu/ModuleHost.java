package com.baidu;

import android.content.Context;

/**
 * What the service offers to the modules (game keyboard, search, voice) it hosts.
 */
public interface ModuleHost {
    Context getContext();

    boolean isInputViewShown();
}
