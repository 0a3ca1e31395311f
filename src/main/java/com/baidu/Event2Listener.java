package com.baidu;

/** Receives bus events (Event2) through EventSubscriber.onEvent. */
public interface Event2Listener extends EventSubscriber {
}
