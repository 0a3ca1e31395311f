package com.baidu;

/** Receives bus events (BusEvent) through EventSubscriber.onEvent. */
public interface BusEventListener extends EventSubscriber {
}
