/*
 * A non-sticky event carrying a width and height fixed at construction.
 */
package com.baidu;

public class MeasureEvent implements StickyEvent
{
    private int width;
    
    private int height;
    
    /**
     * The values are not checked; zero or negative sizes pass through as given.
     */
    public MeasureEvent(int w, int h)
    {
        width = w;
        height = h;
    }
    
    public int getWidth()
    {
        return width;
    }
    
    public int getHeight()
    {
        return height;
    }

    @Override
    public boolean isSticky()
    {
        return false;
    }
}
