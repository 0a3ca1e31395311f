package com.baidu;

/**
 * Posted when the screen size or orientation changed.
 */
public class ScreenChangeEvent implements BusEvent {
    public boolean isSticky() {
        return false;
    }
}
