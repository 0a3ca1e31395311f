package com.baidu;

/**
 * The application event bus under the name some callers use: the same bus as {@link EventBus}.
 */
public final class ImeEventBus {
    private ImeEventBus() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }

    public static EventBus getDefault() {
        return EventBus.getInstance();
    }
}
