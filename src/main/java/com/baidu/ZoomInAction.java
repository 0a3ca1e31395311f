package com.baidu;

/** Zooms the current page in by the given steps. */
class ZoomInAction implements Runnable {
    final HistoryWebViewControl control;
    final int steps;

    ZoomInAction(HistoryWebViewControl control, int steps) {
        this.control = control;
        this.steps = steps;
    }

    @Override
    public void run() {
        for (int i = 0; i < steps; i++) {
            control.getCurrentWebView().getSystemWebView().zoomIn();
        }
    }
}
