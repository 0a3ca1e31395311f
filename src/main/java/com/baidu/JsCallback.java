/*
 * Callbacks for a finished page and for each resource request, each given a BdWebView and a
 * string.
 */
package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

public abstract interface JsCallback
{
  public abstract void onPageFinished(BdWebView paramBdWebView, String paramString);

  public abstract void onResourceRequest(HistoryWebViewControl paramHistoryWebViewControl, BdWebView paramBdWebView, String paramString);
}
