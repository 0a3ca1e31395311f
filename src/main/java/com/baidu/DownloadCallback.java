/*
 * Callback that TaskScheduler.notifyListener invokes with the key of the stored request.
 */
package com.baidu;

public interface DownloadCallback {
    void onExpired(String str);
}
