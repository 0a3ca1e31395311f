/*
 * Callback with one method, called when some operation has finished.
 */
package com.baidu;

public interface StatusCallback {
    void onFinished();
}
