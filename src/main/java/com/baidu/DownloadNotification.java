/*
 * Builds the Android notification that tracks a download through three states (1 started, 2 in
 * progress, 3 finished), reading the state, progress and app name set before each
 * buildNotification call. On SDK versions above 14 every state goes through
 * buildProgressNotification, which reuses one Notification.Builder across calls. On older
 * versions, state 1 builds a RemoteViews progress layout and keeps it for the state 2 updates.
 * Tapping or dismissing the notification opens ImeUpdateActivity with a type, a noti_action code
 * and the id.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input_heisha.R;

public class DownloadNotification extends BaseNotification {

	public interface DismissListener {
		void onDialog(int action, Context context,
				DialogInterface.OnDismissListener dismissListener);
	}

	private DismissListener listener;
	/**
	 * Percent shown as text ("42%") and, in state 2, as the bar position out of 100.
	 */
	private int progress;
	private int state;
	/**
	 * Legacy notification kept from state 1 so that state 2 only updates its RemoteViews.
	 */
	private Notification notification;
	/**
	 * Created on the first buildProgressNotification call and kept, so settings from earlier
	 * builds carry over to later ones.
	 */
	private Notification.Builder builder;
	private String appName;
	private boolean useSystemIcon;

	@Override
	protected Notification buildNotification(int id) {
		Notification notification = null;
		Context context = AppContext.getApplication();
		Intent intent = new Intent(context, ImeUpdateActivity.class);
		intent.putExtra("type", (byte) 18);
		intent.setAction("com.baidu.input.notification.ACTION_DOWNLOADNOTIFICATION");
		intent.putExtra("noti_action", 0);
		intent.putExtra("id", id);
		// Request code for action 0 is just the masked id, for example 1001, which keeps it
		// distinct from the dismiss intent's code for the same id.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context,
				makeRequestCode(0, id),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (ImeEnv.getSdkVersion() > 14) {
			switch (state) {
			// Started: title plus percent text, progress 0, so no bar is set.
			case 1:
				notification = buildProgressNotification(context.getResources()
						.getString(R.string.now_downloading_text)
						+ appName, progress + "%", 0, false, contentIntent);
				break;
			case 2:
				notification = buildProgressNotification(context.getResources()
						.getString(R.string.now_downloading_text)
						+ appName, progress + "%", progress, false,
						contentIntent);
				break;
			// Finished: progress -1 with canceled true, which buildProgressNotification turns into
			// a full bar and an auto-cancelling notification.
			case 3:
				notification = buildProgressNotification(appName + context.getResources()
						.getString(R.string.download_finished), content, -1, true, contentIntent);
			default:
				break;
			}
		} else {
			int iconId = smallIcon;
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			switch (state) {
			case 1:
				notification = new Notification(
						(useSystemIcon) ? android.R.drawable.stat_sys_download
								: iconId, context.getResources().getString(
								R.string.now_downloading_text)
								+ appName, System.currentTimeMillis());
				this.notification = notification;
				RemoteViews contentView = new RemoteViews(
						context.getPackageName(),
						R.layout.status_progress);
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.contentView = contentView;
				notification.contentView.setTextViewText(
						R.id.status_title,
						context.getResources()
								.getString(R.string.now_downloading_text)
								+ appName);
				notification.contentView.setOnClickPendingIntent(
						R.layout.status_progress,contentIntent);
				break;
			case 2:
				notification = this.notification;
				// Without a state 1 build, a fresh notification and layout are made here; this one
				// is not stored in the field.
				if (notification == null) {
					notification = new Notification(
							(useSystemIcon) ? android.R.drawable.stat_sys_download
									: iconId,
							context.getResources().getString(
									R.string.now_downloading_text)
									+ appName, System.currentTimeMillis());
					notification.contentView = new RemoteViews(
							context.getPackageName(),
							R.layout.status_progress);
				}
				notification.contentView.setTextViewText(
						R.id.status_description, progress + "%");
				notification.contentView.setProgressBar(
						R.id.status_progress_bar, 100, progress, false);
				notification.contentView
						.setOnClickPendingIntent(
								R.layout.status_progress,
								contentIntent);
				break;
			case 3:
				notification = this.notification;
				notification = builder
						.setSmallIcon(
								(useSystemIcon) ? android.R.drawable.stat_sys_download_done
										: iconId)
						.setTicker(
								appName
										+ context
												.getResources()
												.getString(
														R.string.download_finished))
						.setWhen(System.currentTimeMillis())
						.setContentTitle(
								appName
										+ context
												.getResources()
												.getString(
														R.string.download_finished))
						.setContentText(content)
						.setContentIntent(contentIntent).setAutoCancel(true)
						.build();
			default:
				break;
			}
		}
		// An unrecognised state leaves notification null, so no intents are attached and null is
		// returned.
		if (notification != null) {
			notification.contentIntent = contentIntent;
			Intent dismissIntent = new Intent(
					context, ImeUpdateActivity.class);
			dismissIntent.setAction("com.baidu.input.notification.ACTION_DOWNLOADNOTIFICATION");
			dismissIntent.putExtra("type", (byte) 18);
			dismissIntent.putExtra("noti_action", 50331648);
			dismissIntent.putExtra("id", id);
	
			// For id 1001 the dismiss request code is 50331648 | 1001 = 50332649, different from
			// the tap code 1001.
			notification.deleteIntent = PendingIntent.getActivity(context,
					makeRequestCode(50331648, id),
					dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return notification;
	}

	@Override
	protected void onRelease() {
		listener = null;
	}

	public void setAppName(String value) {
		appName = value;
	}

	public void setState(int value) {
		this.state = value;
	}
	
	public int getState() {
		return state;
	}

	public void setProgress(int value) {
		this.progress = value;
	}

	public void setListener(DismissListener listener) {
		this.listener = listener;
	}

	public DismissListener getListener() {
		return listener;
	}
	
	@TargetApi(14)
	private Notification buildProgressNotification(String title,
			String content, int progress, boolean canceled, PendingIntent contentIntent) {
		Context context = AppContext.getApplication();
		Notification notification = null;
		// Icon, ongoing flag and content intent are set only when the builder is first created.
		if (builder == null) {
			builder = new Notification.Builder(context);
			if (useSystemIcon)
				builder.setSmallIcon(android.R.drawable.stat_sys_download);
			else
				builder.setSmallIcon(smallIcon);
			builder.setOngoing(true);
			builder.setContentIntent(contentIntent);
		}
		// Marks completion: done icon (system icon case only), dismissable, no longer ongoing, and
		// the bar forced full.
		if (canceled) {
			if (useSystemIcon)
				builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
			builder.setAutoCancel(true);
			builder.setOngoing(false);
			progress = 100;
		}
		builder.setContentTitle(title);
		builder.setContentText(content);
		// Values outside 1..100 skip setProgress, so the reused builder keeps any progress it
		// already carries.
		if (progress > 0 && progress <= 100) {
			builder.setProgress(100, progress, false);
		}
		notification = builder.getNotification();
		return notification;
	}

	/**
	 * The & binds before the |, so the id is cut to its low 24 bits and the action fills the high
	 * byte.
	 */
	private static final int makeRequestCode(int action, int id) {
		return action | id & 0x00FFFFFF;
	}

}
