package com.baidu;

/**
 * An event posted on the {@link EventBus}; a sticky one is kept and handed to later subscribers
 * that register for its class with sticky delivery.
 */
public interface StickyEvent extends BusEvent {

    @Override
    boolean isSticky();
}
