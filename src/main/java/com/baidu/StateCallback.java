/*
 * Listener interface with two no-argument notifications, one on open and one on close.
 */
package com.baidu;

public interface StateCallback {
    void onClose();

    void onOpen();
}
