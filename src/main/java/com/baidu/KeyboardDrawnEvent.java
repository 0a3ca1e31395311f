package com.baidu;

/**
 * Posted after a keyboard view has drawn a frame.
 */
public class KeyboardDrawnEvent implements Event2 {
    public boolean isSticky() {
        return false;
    }
}
