/*
 * A non-sticky event that carries no data.
 */
package com.baidu;

public class PlainEvent implements StickyEvent
{
    @Override
    public boolean isSticky()
    {
        return false;
    }
}
