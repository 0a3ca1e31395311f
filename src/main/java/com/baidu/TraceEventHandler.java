/*
 * Stroke operations returned by a panel's getEventHandler: reset, timeout test, cancel, emptiness
 * check and commit.
 */
package com.baidu;

public interface TraceEventHandler {
    void reset();

    boolean isTimeout();

    void cancel();

    boolean isEmpty();

    void commit(boolean isFinal);
}
