/*
 * Callback that receives one item position when an item's index changes.
 */
package com.baidu;

public interface IndexListener {
    void onIndexChanged(int fromPosition);
}
