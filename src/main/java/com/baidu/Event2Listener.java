package com.baidu;

/** Receives bus events (BusEvent) through EventSubscriber.onEvent. */
public interface Event2Listener extends EventSubscriber {
}
