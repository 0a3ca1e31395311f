package com.baidu;

import com.baidu.webkit.sdk.WebView;

/** Sets the view state of the current web view. */
class SetViewStateAction implements Runnable {
    final HistoryWebViewControl control;
    final WebView.WebViewState state;

    SetViewStateAction(HistoryWebViewControl control, WebView.WebViewState state) {
        this.control = control;
        this.state = state;
    }

    @Override
    public void run() {
        control.getCurrentWebView().setViewState(state);
    }
}
