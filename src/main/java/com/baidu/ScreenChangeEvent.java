package com.baidu;

/**
 * Posted when the screen size or orientation changed.
 */
public class ScreenChangeEvent implements Event2 {
    public boolean isSticky() {
        return false;
    }
}
