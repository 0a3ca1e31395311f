package com.baidu;

/** Loads the url in the current web view once the pending action runs. */
class LoadUrlAction implements Runnable {
    final HistoryWebViewControl control;
    final String url;

    LoadUrlAction(HistoryWebViewControl control, String url) {
        this.control = control;
        this.url = url;
    }

    @Override
    public void run() {
        control.loadUrl(url);
    }
}
