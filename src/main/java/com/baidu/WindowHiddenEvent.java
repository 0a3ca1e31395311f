package com.baidu;

/**
 * Posted when the keyboard window is hidden.
 */
public class WindowHiddenEvent implements BusEvent {
    public boolean isSticky() {
        return false;
    }
}
