package com.baidu;

/** Goes the given steps forward across the history entries. */
class GoForwardAction implements Runnable {
    final HistoryWebViewControl control;
    final int steps;

    GoForwardAction(HistoryWebViewControl control, int steps) {
        this.control = control;
        this.steps = steps;
    }

    @Override
    public void run() {
        control.goToOffset(steps);
    }
}
