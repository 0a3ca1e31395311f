/*
 * Builds a custom-layout notification whose text is a fixed string resource, replacing any preset
 * content. The layout follows the dark-style setting. Click and dismiss both go to
 * ImeIntentService with the id and a noti_action value, and the notification cancels itself when
 * tapped.
 */
package com.baidu;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;

import com.baidu.input.ImeIntentService;
import com.baidu.input_heisha.R;

public class UpdateNotification extends BaseNotification {
	public interface ActionListener {
		void onAction(int action);
	}
	
	private ActionListener listener;
	/**
	 * Method name that RemoteViews.setInt calls on the root container.
	 */
	private static String backgroundColorMethod = "setBackgroundColor";

	@Override
	protected Notification buildNotification(int id) {
		Context context = AppContext.getApplication();
		Notification notification = new Notification();
		notification.icon = R.drawable.ad_noti_icon;
		notification.tickerText = ticker;
		// Overwrites the inherited content field on every build.
		content = context.getString(R.string.app_update_num);

		String packageName = context.getPackageName();

		SettingsHelper settings = SettingsHelper.getInstance(context);
		RemoteViews views = null;

		// Looper.prepare throws if the thread already has a Looper, hence the check.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		int layoutResId = settings.isDarkStyle() ? com.baidu.input_heisha.R.layout.noti_aslite_layout
				: com.baidu.input_heisha.R.layout.noti_aslite_layout_white;
		Intent intent = new Intent(context, ImeIntentService.class);

		intent.setAction("com.baidu.input.notification.ACTION_ASLITENOTI");
		intent.putExtra("noti_action", 0);
		intent.putExtra("id", id);
		notification.contentIntent = PendingIntent.getService(context,
				makeRequestCode(0, id), intent, PendingIntent.FLAG_CANCEL_CURRENT);

		views = new RemoteViews(packageName, layoutResId);

		views.setTextViewText(com.baidu.input_heisha.R.id.aslite_noti_tv, content);
		// Calls setBackgroundColor(0) on the root, which gives a transparent background.
		views.setInt(com.baidu.input_heisha.R.id.noti_root_container,
				backgroundColorMethod, 0);
		notification.contentView = views;
		
		// Tapping the notification also removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent dismissIntent = new Intent(context, ImeIntentService.class);
		dismissIntent.setAction("com.baidu.input.notification.ACTION_ASLITENOTI");
		dismissIntent.putExtra("id", id);
		dismissIntent.putExtra("noti_action", 50331648);
		notification.deleteIntent = PendingIntent.getService(context,
				makeRequestCode(50331648, id), dismissIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return notification;
	}

	/**
	 * Nothing is released; the listener is left as it is.
	 */
	@Override
	protected void onRelease() {
	}

	public ActionListener getListener() {
		return listener;
	}
	
	private static final int makeRequestCode(int action, int id) {
		return action | id & 0x00FFFFFF;
	}
}
