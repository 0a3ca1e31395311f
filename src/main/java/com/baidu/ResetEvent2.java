/*
 * Event with no payload whose isSticky returns false.
 */
package com.baidu;

public class ResetEvent2 implements Event2 {
    @Override
    public boolean isSticky() {
        return false;
    }

}
