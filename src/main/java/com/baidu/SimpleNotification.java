/*
 * Builds a plain notification from the inherited small icon, title, content and ticker, with
 * optional extra flags. Tapping it starts ImeIntentService with noti_action 0 and the id;
 * dismissing it starts the same service with noti_action 50331648. Each action gets its own
 * PendingIntent request code, so FLAG_UPDATE_CURRENT does not merge the two intents.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.baidu.input.ImeIntentService;

public class SimpleNotification extends BaseNotification {
	public interface ActionListener {
		void onAction(int action);
	}

	private ActionListener listener;
	/**
	 * -1 means no extra flags are added; any other value is ORed into the notification flags.
	 */
	private int flag = -1;

	@SuppressLint("NewApi")
	@Override
	protected Notification buildNotification(int id) {
		Application application = AppContext.getApplication();
		Intent intent = new Intent(application, ImeIntentService.class);
		intent.setAction("com.baidu.input.notification.ACTION_SIMPLENOTIFICATION");
		intent.putExtra("noti_action", 0);
		intent.putExtra("id", id);
		PendingIntent contentIntent = PendingIntent.getService(
				application, 
				makeRequestCode(0, id),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = null;
		// Below Jelly Bean the support-library builder is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(application)
					.setSmallIcon(smallIcon).setContentTitle(title)
					.setContentText(content).setContentIntent(contentIntent)
					.build();
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					application);
			notification = builder.setSmallIcon(smallIcon)
					.setContentIntent(contentIntent).setContentTitle(title)
					.setContentText(content).build();
		}
		// Ticker is set on the built notification on both builder paths.
		notification.tickerText = ticker;
		if (flag != -1) {
			notification.flags |= flag;
		}
		Intent dismissIntent = new Intent(application, 
				ImeIntentService.class);
		dismissIntent.setAction("com.baidu.input.notification.ACTION_SIMPLENOTIFICATION");
		dismissIntent.putExtra("id", id);
		dismissIntent.putExtra("noti_action", 50331648);
		// For id 1001 the request code is 50331648 | 1001 = 50332649, while the tap intent uses
		// 1001.
		notification.deleteIntent = PendingIntent.getService(application,
				makeRequestCode(50331648, id), dismissIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		return notification;
	}

	@Override
	protected void onRelease() {
		// Dropped when the notification is released through NotificationCenter.
		listener = null;
	}

	public ActionListener getListener() {
		return listener;
	}
	
	/**
	 * The id is masked to its low 24 bits before the action bits are ORed in.
	 */
	private static final int makeRequestCode(int action, int id) {
		return action | id & 0x00FFFFFF;
	}
}
