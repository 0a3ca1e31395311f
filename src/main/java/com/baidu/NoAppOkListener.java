/*
 * Positive-button listener for the no-app dialog; it keeps the MarketUrlHandler that built it and
 * does nothing when the button is clicked.
 */
package com.baidu;

import android.content.DialogInterface;

class NoAppOkListener implements DialogInterface.OnClickListener {

	final SailorWebViewClient.MarketUrlHandler owner;

	NoAppOkListener(SailorWebViewClient.MarketUrlHandler marketUrlHandler) {
		owner =marketUrlHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
