/*
 * Bus event with no payload; isSticky always reports false.
 */
package com.baidu;

public class ClearEvent implements BusEvent {
    @Override
    public boolean isSticky() {
        return false;
    }

}
