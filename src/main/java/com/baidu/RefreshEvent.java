/*
 * Event with no payload whose isSticky returns false.
 */
package com.baidu;

public class RefreshEvent implements Event2 {
    @Override
    public boolean isSticky() {
        return false;
    }

}
