package com.baidu;

/** Goes the given steps back across the history entries. */
class GoBackAction implements Runnable {
    final HistoryWebViewControl control;
    final int steps;

    GoBackAction(HistoryWebViewControl control, int steps) {
        this.control = control;
        this.steps = steps;
    }

    @Override
    public void run() {
        control.goToOffset(-steps);
    }
}
