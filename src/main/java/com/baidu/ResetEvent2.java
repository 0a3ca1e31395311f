package com.baidu;

/**
 * Carries no data; isSticky always returns false.
 */
public class ResetEvent2 implements BusEvent {
    @Override
    public boolean isSticky() {
        return false;
    }

}
