package com.baidu;

/**
 * Posted when the keyboard window is hidden.
 */
public class WindowHiddenEvent implements Event2 {
    public boolean isSticky() {
        return false;
    }
}
