package com.baidu;

import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventArgs;

/** Decides whether an event is one the listener's intent asks for. */
public final class EventIntentMatcher {

    private EventIntentMatcher() {
    }

    public static boolean matches(int eventId, BdSailorEventArgs<?> eventArgs, SailorEventListener listener,
            EventIntent intent) {
        if (intent == null || intent.getWebView() == null) {
            return true;
        }
        return eventArgs != null && eventArgs.getWebView() == intent.getWebView();
    }
}
