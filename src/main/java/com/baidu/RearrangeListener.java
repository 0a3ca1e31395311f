/*
 * Callback reporting that an item moved from one position to another.
 */
package com.baidu;

public interface RearrangeListener {
    void onRearrange(int oldPosition, int newPosition);
}
