package com.baidu;

/** Opens the url in a new web view after the current one. */
class OpenUrlAction implements Runnable {
    final HistoryWebViewControl control;
    final String url;

    OpenUrlAction(HistoryWebViewControl control, String url) {
        this.control = control;
        this.url = url;
    }

    @Override
    public void run() {
        control.loadUrlInNewWebView(control.getCurrentWebView(), new HistoryWebViewControl.LoadParams(url, null), null);
    }
}
