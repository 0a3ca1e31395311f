package com.baidu.input.eventbus;

/**
 * Thrown when a subscriber cannot be registered with the event bus.
 */
public class EventBusException extends RuntimeException {
    public EventBusException(String message) {
        super(message);
    }

    public EventBusException(String message, Throwable cause) {
        super(message, cause);
    }
}
