package com.baidu;

/**
 * Posted when the keyboard layout was reset, so views laid out against it (handwriting windows,
 * candidate popups) lay themselves out again.
 */
public class ResetEvent implements BusEvent {
    private final boolean full;

    public ResetEvent(boolean full) {
        this.full = full;
    }

    public boolean isFull() {
        return full;
    }

    public boolean isSticky() {
        return false;
    }
}
