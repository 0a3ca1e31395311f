package com.baidu;

/** Zooms the current page out by the given steps. */
class ZoomOutAction implements Runnable {
    final HistoryWebViewControl control;
    final int steps;

    ZoomOutAction(HistoryWebViewControl control, int steps) {
        this.control = control;
        this.steps = steps;
    }

    @Override
    public void run() {
        for (int i = 0; i < steps; i++) {
            control.getCurrentWebView().getSystemWebView().zoomOut();
        }
    }
}
