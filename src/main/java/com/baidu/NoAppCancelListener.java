/*
 * Cancel listener for the no-app dialog; it keeps the MarketUrlHandler that built it and does
 * nothing when the dialog is cancelled.
 */
package com.baidu;

import android.content.DialogInterface;

class NoAppCancelListener implements DialogInterface.OnCancelListener {

	final SailorWebViewClient.MarketUrlHandler owner;

	NoAppCancelListener(SailorWebViewClient.MarketUrlHandler marketUrlHandler) {
		owner =marketUrlHandler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
