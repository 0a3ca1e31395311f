package com.baidu;

/**
 * Posted when the hardware-keyboard candidate handler is switched.
 */
public class CandHandlerSwitchEvent implements BusEvent {
    public boolean isSticky() {
        return false;
    }
}
