package com.baidu;

/**
 * An event handed through EventBus. A sticky event is kept for subscribers that register later.
 */
public interface BusEvent {
    boolean isSticky();
}
