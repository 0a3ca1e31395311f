package com.baidu;

/**
 * Posted when the input connection in use changes (for example when a fake editor takes or
 * releases the input); state 0 means the connection has to be looked up again.
 */
public class InputConnectionEvent implements BusEvent {
    private final int state;

    public InputConnectionEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isSticky() {
        return false;
    }
}
