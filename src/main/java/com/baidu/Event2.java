package com.baidu;

/**
 * An event handed through EventBus. A sticky event is kept for subscribers that register later.
 */
public interface Event2 {
    boolean isSticky();
}
