package com.baidu;

/**
 * Posted after a keyboard view has drawn a frame.
 */
public class KeyboardDrawnEvent implements BusEvent {
    public boolean isSticky() {
        return false;
    }
}
