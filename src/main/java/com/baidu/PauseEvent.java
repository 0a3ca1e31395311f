/*
 * Bus event with no payload; isSticky always reports false.
 */
package com.baidu;

public class PauseEvent implements BusEvent {
    @Override
    public boolean isSticky() {
        return false;
    }

}
