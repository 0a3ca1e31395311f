/*
 * Runs a bound service whose binder owns a speech recognizer, a session store and a message bus,
 * which clients reach through the binder's getters. The binder also receives recognition
 * callbacks. onReady puts the service in the foreground with an ongoing notification under id 1,
 * and onExit leaves the foreground and removes that notification. buildNotification keeps one
 * builder across calls, so each call overwrites the previous title and text on the same object.
 * updateNotification reposts under the same id 1, so it replaces the shown notification rather
 * than adding a second one.
 */
package com.baidu.input.meeting.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.baidu.AppContext;
import com.baidu.MessageBus;
import com.baidu.MessageBusImpl;
import com.baidu.RecognitionError;
import com.baidu.RecognitionListener;
import com.baidu.Recognizer;
import com.baidu.RecognizerFactory;
import com.baidu.AsrResult;
import com.baidu.SessionStore;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.meeting.ui.activity.NoteActivity;
import com.baidu.input_heisha.R;

public class NoteService extends Service {

	private NoteBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();
		// One binder per service instance is made here, so every onBind hands back the same object
		// and all clients share its recognizer, store and bus.
		binder = new NoteBinder(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class NoteBinder extends Binder implements RecognitionListener {
		private Recognizer recognizer;
		private SessionStore sessionStore;
		private MessageBus messageBus;
		private Service service;
		private NotificationManager notificationManager;
		private Notification.Builder notificationBuilder;
		private NotificationChannel notificationChannel;
		/**
		 * Set by onReady and cleared by onExit; it stops a repeated onReady from calling
		 * startForeground again.
		 */
		private boolean isForeground;

		public NoteBinder(Service service) {
			this.recognizer =
				new Recognizer(
					RecognizerFactory.create(
						AppContext.getApplication()));
			this.sessionStore = new SessionStore();
			this.messageBus = new MessageBusImpl();
			this.service = service;
			this.notificationManager = (NotificationManager) this.service
				.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		public Recognizer getRecognizer() {
			return recognizer;
		}

		public SessionStore getSessionStore() {
			return sessionStore;
		}

		public MessageBus getMessageBus() {
			return messageBus;
		}

		public void updateNotification(String title) {
			// When RomUtil.CT() is false the title is dropped and nothing is posted.
			if (RomUtil.CT()) {
				notificationManager.notify(1, buildNotification(title));
			}
		}

		public boolean isForeground() {
			return isForeground;
		}

		private Notification buildNotification(String title) {
			Intent intent = new Intent(this.service, NoteActivity.class);
			if (notificationBuilder == null) {
				notificationBuilder = new Notification.Builder(this.service);
			}
			notificationBuilder
				.setSmallIcon(R.drawable.icon)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(
					PendingIntent.getActivity(this.service, 0, intent, 0));

			// On API 26 and above a notification needs a channel. Channel "1000" is registered on
			// every build with minimum importance and hidden on the lock screen. Registering an
			// existing id again does not add a second channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				CharSequence name =
					AppContext.getApplication().getResources()
						.getString(R.string.app_name);
				int importance = NotificationManager.IMPORTANCE_MIN;
				notificationChannel =
					new NotificationChannel("1000", name, importance);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
				notificationManager.createNotificationChannel(notificationChannel);
				notificationBuilder.setChannelId("1000");
			}
			// The same RomUtil.CT() check as updateNotification decides whether the caller's title
			// is shown. Otherwise the fixed recording string becomes the title and the title
			// argument is ignored.
			if(RomUtil.CT()) {
			    notificationBuilder.setContentTitle(title)
					.setContentText(service.getString(R.string.note_recording));
			}else{
				notificationBuilder.setContentTitle(
					service.getString(R.string.note_recording));
			}
			return notificationBuilder.getNotification();
		}

		@Override
		public void onExit() {
			isForeground = false;
			// Passing true also removes the notification that onReady posted.
			this.service.stopForeground(true);
		}

		@Override
		public void onReady() {
			// A second onReady before onExit returns here, keeping the first foreground
			// notification.
			if (isForeground) {
				return;
			}
			isForeground = true;
			this.service.startForeground(
				1, buildNotification(
					this.service.getString(R.string.timer_default)));
		}

		@Override
		public void onBegin(String id) {
		}

		@Override
		public void onEnd(String id) {
		}

		@Override
		public void onFinish(String id, RecognitionError error, String text,
			String extra, AsrResult result, int code) {
		}

		@Override
		public void onPcmData(byte[] data, int offset, int length) {
		}

		@Override
		public void onResult(String id, String text, int type) {
		}

		@Override
		public void onVolume(int volume, int level) {
		}
	}

}
