package com.baidu;

/**
 * Receives the events posted on the {@link EventBus} for the event classes it registered.
 */
public interface EventSubscriber {

    void onEvent(BusEvent event);
}
