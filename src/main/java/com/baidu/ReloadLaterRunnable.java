package com.baidu;

/** Runs the control's pending action (such as a url loaded later) once the current callback has returned. */
class ReloadLaterRunnable implements Runnable {
    final HistoryWebViewControl control;


    ReloadLaterRunnable(HistoryWebViewControl control) {
        this.control = control;

    }

    @Override
    public void run() {
        control.runPendingAction();
    }
}
