package com.baidu;

/**
 * Posted when the input view starts on an editor.
 */
public class InputViewStartEvent implements BusEvent {
    public boolean isSticky() {
        return false;
    }
}
