/*
 * Callback delivering one NotificationAction through onResult.
 */
package com.baidu;

public interface ShareCallback {
    void onResult(NotificationCompatHolder.NotificationAction action);
}
