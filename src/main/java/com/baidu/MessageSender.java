/*
 * Posts web view actions through a given Android Handler: loading a URL, evaluating script with a
 * named callback, and stopping a load. The WithParams variants add three int and two boolean
 * arguments whose use is left to the implementation.
 */
package com.baidu;

import android.os.Handler;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface MessageSender {
    void postLoadUrlWithParams(Handler h, BdWebView w, String url, int forward, int back, int reload, boolean reloadCurrent, boolean isNormalPriority);

    void postLoadUrl(Handler h, BdWebView w, String url);

    void postEvaluateJs(Handler h, BdWebView w, String url, String callback);

    void postStopLoading(Handler h, BdWebView w, String url);

    void postStopLoadingWithParams(Handler h, BdWebView w, String url, int forward, int back, int reload, boolean reloadCurrent, boolean isNormalPriority);
}
