package com.baidu;

/** Clears the back/forward list of the current web view. */
class ClearHistoryAction implements Runnable {
    final HistoryWebViewControl control;
    final int steps;

    ClearHistoryAction(HistoryWebViewControl control, int steps) {
        this.control = control;
        this.steps = steps;
    }

    @Override
    public void run() {
        control.getCurrentWebView().clearHistory();
    }
}
