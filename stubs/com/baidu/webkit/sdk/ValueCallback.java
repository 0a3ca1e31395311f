// Stand-in for the web kernel SDK (not available), backed by android.webkit: a value handed back later.
package com.baidu.webkit.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
