package com.baidu;

/**
 * A key input on the keyboard, posted to the skin's event keys so their animations can react.
 */
public class InputEvent implements BusEvent {
    public final int keyCode;

    public InputEvent(int keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
