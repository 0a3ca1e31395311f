package com.baidu;

/** Marks the current web view selected (steps != 0) or not. */
class SelectAction implements Runnable {
    final HistoryWebViewControl control;
    final int steps;

    SelectAction(HistoryWebViewControl control, int steps) {
        this.control = control;
        this.steps = steps;
    }

    @Override
    public void run() {
        control.getCurrentWebView().setSelected(steps != 0);
    }
}
