package com.baidu;

import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventArgs;

/** Receives the events of the browser event center it subscribed to. */
public interface SailorEventListener {
    /** Which events the listener wants; null for every event of the subscribed types. */
    EventIntent getEventIntent();

    boolean isEnable();

    void onSailorEventReceived(int eventType, BdSailorEventArgs<?> eventArgs);

    void onSailorAsyncEventReceived(int eventType, BdSailorEventArgs<?> eventArgs);
}
