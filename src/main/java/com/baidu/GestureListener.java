/*
 * Callbacks for index-based gestures: a move with a type, and index changes.
 */
package com.baidu;

public interface GestureListener {
    boolean onMove(int index, int type);

    void onIndexChanged(int index);
}
