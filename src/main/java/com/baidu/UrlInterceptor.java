/*
 * Three boolean checks on a URL for a BdWebView; one of them also receives accompanying data.
 */
package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface UrlInterceptor {
    boolean shouldOverrideUrlWithData(BdWebView w, String url, String data);

    boolean shouldOverrideUrl(BdWebView w, String url);

    boolean shouldInterceptUrl(BdWebView w, String url);
}
