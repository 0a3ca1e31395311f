/*
 * Holds control and type until run; the current web view is looked up only then, so whichever view
 * is current gets the type.
 */
package com.baidu;

import com.baidu.webkit.sdk.WebView;

/** Sets the type of the current web view. */
class SetViewTypeAction implements Runnable {
    final HistoryWebViewControl control;
    final WebView.WebViewType type;

    SetViewTypeAction(HistoryWebViewControl control, WebView.WebViewType type) {
        this.control = control;
        this.type = type;
    }

    @Override
    public void run() {
        control.getCurrentWebView().setWebViewType(type);
    }
}
