/*
 * Posts BaseNotification objects to the system NotificationManager and tracks them in a registry
 * keyed by id. getInstance is the only way to obtain the single instance, created with
 * double-checked locking. Ids are handed out from 1001 upward; every method that touches the
 * registry runs while holding the instance lock.
 */
package com.baidu;

import android.app.NotificationManager;
import android.content.Context;
import android.util.SparseArray;

public class NotificationCenter {
	private volatile static NotificationCenter instance;
	private NotificationManager manager;
	private SparseArray<BaseNotification> notifications;
	private volatile int nextId = 1000;

	public final static NotificationCenter getInstance() {
		if(instance == null){
			synchronized (NotificationCenter.class) {
				if(instance == null){
					instance = new NotificationCenter();
				}
			}
		}
		
		return instance;
	}
	
	private NotificationCenter() {
		notifications = new SparseArray<BaseNotification>();
		if(manager == null) {
			manager = (NotificationManager)AppContext.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	public synchronized BaseNotification getNotification(int id) {
		return notifications.get(id);
	}

	public synchronized int addNotification(BaseNotification n) {
		// Ids increase by one per add, so the first id is 1001.
		int id = nextId + 1;
		// The notification is posted before it is registered.
		manager.notify(id, n.buildNotification(id));
		notifications.put(id, n);
		nextId = id;
		return nextId;
	}

	public synchronized int updateNotification(int id, BaseNotification n) {
		if (notifications.indexOfKey(id) < 0) {
			// 1000 is never a handed-out id, so it marks an unknown id; nothing is posted then.
			return 1000;
		}
		manager.notify(id, n.buildNotification(id));
		notifications.put(id, n);
		return id;
	}

	public synchronized void cancel(int id) {
		// The system notification is cancelled even when the id is not registered.
		manager.cancel(id);
		BaseNotification stored = notifications.get(id);
		if (stored != null) {
			stored.onRelease();
			notifications.remove(id);
		}
	}

	public void clean() {
		synchronized (this) {
			int size = notifications.size();
			for (int i = 0; i < size; ++i) {
				int key = notifications.keyAt(i);
				BaseNotification value = notifications.valueAt(i);
				if (value != null) {
					value.onRelease();
				}
				manager.cancel(key);
			}
			notifications.clear();
			// After a clean, ids start again from 1001.
			nextId = 1000;
		}
	}
}
