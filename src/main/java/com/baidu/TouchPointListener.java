/*
 * Callback that receives a touch as raw screen x and y coordinates.
 */
package com.baidu;

public interface TouchPointListener {
    void onTouchPoint(int x, int y);
}
