package com.baidu;

/**
 * Posted when the input type changes; type 0 is the normal type.
 */
public class InputTypeEvent implements BusEvent {
    private final int type;

    public InputTypeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isSticky() {
        return false;
    }
}
