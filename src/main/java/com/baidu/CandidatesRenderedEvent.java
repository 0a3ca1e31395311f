/*
 * Bus event with no payload; isSticky always reports false.
 */
package com.baidu;

public class CandidatesRenderedEvent implements BusEvent {
    @Override
    public boolean isSticky() {
        return false;
    }

}
