/*
 * Carries an event's integer and object payloads plus a result callback. getResult and hasResult
 * read the callback's result, and a null callback counts as no result.
 */
package com.baidu.browser.sailor.platform.eventcenter;

import com.baidu.browser.core.INoProGuard;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.EventResultCallback;

public class BdSailorEventArgs<T> implements INoProGuard {

    public int arg1;

    public Object obj;

    private EventResultCallback<T> mCallback;

    public BdSailorEventArgs() {
        this(new EventResultCallback<T>());
    }

    public BdSailorEventArgs(EventResultCallback<T> callback) {
        mCallback = callback;
    }

    public EventResultCallback<T> getCallback() {
        return mCallback;
    }

    public T getResult() {
        return mCallback != null ? mCallback.getResult() : null;
    }

    public BdWebView getWebView() {
    	// Returns null here, so the event center's destroyed-view check in asynchronous dispatch
    	// never stops delivery unless this method is overridden.
    	return null;
    }

    public boolean hasResult() {
        return getResult() != null;
    }
}
