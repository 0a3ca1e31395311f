/*
 * Callbacks for the end of a scroll and for an index-driven state update.
 */
package com.baidu;

public interface ScrollStateListener {
    void onFinishScroll();

    void update(int index);
}
