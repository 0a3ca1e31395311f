/*
 * Callback through which an implementer receives an Android Context.
 */
package com.baidu;

import android.content.Context;

public interface ContextUpdateListener {
    void update(Context context);
}
