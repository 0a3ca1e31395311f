/*
 * Callbacks for dialog dismissal and for querying a BdWebView's render, loading and preload state.
 */
package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface PageLifecycleListener {

    void onDismiss();

    boolean shouldPreventRender(BdWebView w);

    boolean isLoading(BdWebView w);

    boolean isPreloaded(BdWebView w);
}
