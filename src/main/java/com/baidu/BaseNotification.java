/*
 * Holds text and icon fields that subclasses use when building a system Notification for a given
 * id.
 */
package com.baidu;

import android.app.Notification;

public abstract class BaseNotification {
	protected String title;
	protected String content;
	protected String ticker;
	protected int smallIcon;
	
	protected abstract Notification buildNotification(int id);
	protected abstract void onRelease();
	
	public void setSmallIcon2(int icon) {
		smallIcon = icon;
	}
}
