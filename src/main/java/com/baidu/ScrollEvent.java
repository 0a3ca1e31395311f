/*
 * A non-sticky event carrying a vertical scroll offset given at construction.
 */
package com.baidu;

public class ScrollEvent implements StickyEvent
{
    int scrollY;
    
    public ScrollEvent(int y)
    {
        scrollY = y;
    }
    
    public int getScrollY()
    {
        return scrollY;
    }

    @Override
    public boolean isSticky()
    {
        return false;
    }
}
