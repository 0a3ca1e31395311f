/*
 * Handles notification actions that arrive as intents, on the IntentService worker thread, one
 * intent at a time. onHandleIntent picks a handler by action string and ignores unknown actions.
 * Each notification handler reads the id extra and ignores ids of 1000 or less (a missing id
 * defaults to 1000). It then looks the notification up in NotificationCenter, passes the
 * noti_action extra to its callback or listener, and cancels it.
 */
package com.baidu.input;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.baidu.AdNotification;
import com.baidu.NotificationCenter;
import com.baidu.SimpleNotification;
import com.baidu.UpdateNotification;

public class ImeIntentService extends IntentService {

	/**
	 * A no-argument constructor lets the system create the service; the name labels its worker
	 * thread.
	 */
	public ImeIntentService() {
		this("ImeIntentService");
	}

	public ImeIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("com.baidu.input.notification.ad.ACTION_ADNOTIFICATION".equals(action)) {
			handleAdNotification(intent);
		} else if ("com.baidu.input.ad.info.click.ACTION_CLICKICON".equals(action)) {
			handleClickIcon(intent);
		} else if ("com.baidu.input.notification.ACTION_SIMPLENOTIFICATION".equals(action)) {
			handleSimpleNotification(intent);
		} else if ("com.baidu.input.notification.ACTION_ASLITENOTI".equals(action)) {
			handleAsLiteNotification(intent);
		}
	}

	private final void handleAdNotification(Intent intent) {
		if (intent == null) {
			return;
		}
		int id = intent.getIntExtra("id", 1000);
		if (id <= 1000) {
			return;
		}
		NotificationCenter center = NotificationCenter.getInstance();
		// The id must belong to an AdNotification or the cast throws ClassCastException; the other
		// handlers need SimpleNotification and UpdateNotification in the same way. A missing entry
		// is still cancelled in the center.
		AdNotification noti = (AdNotification) center.getNotification(id);
		if (noti == null) {
			center.cancel(id);
		} else {
			int action = intent.getIntExtra("noti_action", 0);
			noti.getCallback().onActionClick(action);
			center.cancel(id);
			// Only the ad path collapses the status bar after running the action.
			collapseStatusBar();
		}
	}

	private final void handleSimpleNotification(Intent intent) {
		if (intent == null) {
			return;
		}
		int id = intent.getIntExtra("id", 1000);
		if (id <= 1000) {
			return;
		}
		NotificationCenter center = NotificationCenter.getInstance();
		SimpleNotification noti = (SimpleNotification) center.getNotification(id);
		if (noti == null) {
			NotificationCenter.getInstance().cancel(id);
		} else {
			int action = intent.getIntExtra("noti_action", 0);
			noti.getListener().onAction(action);
			center.cancel(id);
		}
	}

	private final void handleAsLiteNotification(Intent intent) {
		if (intent == null) {
			return;
		}
		int id = intent.getIntExtra("id", 1000);
		if (id <= 1000) {
			return;
		}
		NotificationCenter center = NotificationCenter.getInstance();
		UpdateNotification noti = (UpdateNotification) center.getNotification(id);
		if (noti == null) {
			NotificationCenter.getInstance().cancel(id);
		} else {
			int action = intent.getIntExtra("noti_action", 0);
			noti.getListener().onAction(action);
			center.cancel(id);
		}
	}

	private final void handleClickIcon(Intent intent) {
	}

	/**
	 * Uses reflection on StatusBarManager: API levels up to JELLY_BEAN call collapse() and later
	 * ones call collapsePanels(). Any exception, such as a missing method or a refused call, is
	 * swallowed.
	 */
	private void collapseStatusBar() {
		Object sb = getSystemService("statusbar");
		try {
			Class<?> statusbarManager = Class
					.forName("android.app.StatusBarManager");
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				statusbarManager.getMethod("collapse").invoke(sb);
			} else {
				statusbarManager.getMethod("collapsePanels").invoke(sb);
			}
		} catch (Exception e) {
		}
	}
}
