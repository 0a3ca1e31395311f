package com.baidu;

import android.view.View;

/** Gives the current web view the focus, moving down (steps >= 0) or up. */
class FocusAction implements Runnable {
    final HistoryWebViewControl control;
    final int steps;

    FocusAction(HistoryWebViewControl control, int steps) {
        this.control = control;
        this.steps = steps;
    }

    @Override
    public void run() {
        control.getCurrentWebView().requestFocus(steps >= 0 ? View.FOCUS_DOWN : View.FOCUS_UP);
    }
}
