package com.baidu;

/**
 * A key going down. Animations bound to press keys stop the running ones before they start.
 */
public class PressEvent extends InputEvent {

    public PressEvent(int keyCode) {
        super(keyCode);
    }
}
