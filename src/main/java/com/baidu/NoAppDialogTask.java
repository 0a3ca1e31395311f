package com.baidu;

import android.app.Dialog;

/** Closes the no-app dialog of a market link if it is still shown. */
class NoAppDialogTask implements Runnable {
    final SailorWebViewClient.MarketUrlHandler owner;
    final Dialog dialog;

    NoAppDialogTask(SailorWebViewClient.MarketUrlHandler marketUrlHandler, Dialog dialog) {
        owner = marketUrlHandler;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
