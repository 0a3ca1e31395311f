package com.baidu;

/**
 * Asks the keyboard view to update the editor state; type 5 asks for state 2, any other for 3.
 */
public class StateRequestEvent implements BusEvent {
    private final int type;

    public StateRequestEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isSticky() {
        return false;
    }
}
