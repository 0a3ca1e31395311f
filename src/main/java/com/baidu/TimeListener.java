/*
 * Callback handed a time value on each tick; the boolean result goes back to the caller.
 */
package com.baidu;

public interface TimeListener {
    public boolean onTick(long time);
}
