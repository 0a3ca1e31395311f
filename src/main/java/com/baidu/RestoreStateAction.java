package com.baidu;

/** After restoreState: marks the restored current entry as just used. */
class RestoreStateAction implements Runnable {
    final HistoryWebViewControl control;


    RestoreStateAction(HistoryWebViewControl control) {
        this.control = control;

    }

    @Override
    public void run() {
        control.touchCurrentEntry();
    }
}
