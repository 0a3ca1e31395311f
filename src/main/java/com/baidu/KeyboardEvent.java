package com.baidu;

/**
 * Posted when the keyboard panels must react to a keyboard change (a panel cleaned or rebuilt).
 */
public class KeyboardEvent implements BusEvent {
    public boolean isSticky() {
        return false;
    }
}
