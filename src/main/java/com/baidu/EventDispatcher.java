package com.baidu;

/**
 * The application event bus under the name some callers use: the same bus as {@link EventBus}.
 */
public final class EventDispatcher {

    private EventDispatcher() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
