package com.baidu;

/** Reloads the page of the current web view. */
class ReloadAction implements Runnable {
    final HistoryWebViewControl control;
    final int steps;

    ReloadAction(HistoryWebViewControl control, int steps) {
        this.control = control;
        this.steps = steps;
    }

    @Override
    public void run() {
        control.getCurrentWebView().reload();
    }
}
