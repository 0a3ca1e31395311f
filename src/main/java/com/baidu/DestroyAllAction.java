package com.baidu;

/** After destroyAll: stops the remaining view and releases any preload view made since. */
class DestroyAllAction implements Runnable {
    final HistoryWebViewControl control;


    DestroyAllAction(HistoryWebViewControl control) {
        this.control = control;

    }

    @Override
    public void run() {
        control.stopAndRelease();
    }
}
