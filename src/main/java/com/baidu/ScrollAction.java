package com.baidu;

/** Scrolls the current page down by the given pixels (up when negative). */
class ScrollAction implements Runnable {
    final HistoryWebViewControl control;
    final int steps;

    ScrollAction(HistoryWebViewControl control, int steps) {
        this.control = control;
        this.steps = steps;
    }

    @Override
    public void run() {
        control.getCurrentWebView().getSystemWebView().scrollBy(0, steps);
    }
}
