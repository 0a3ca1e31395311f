/*
 * Declares a supplier of an Android Notification.Builder and of a finished Notification.
 */
package com.baidu;

import android.app.Notification;

public interface NotificationProvider {
    Notification.Builder getBuilder();

    Notification build();
}
