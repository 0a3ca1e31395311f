/*
 * Non-sticky event holding an int type code, plus a static table of six type names whose first
 * entry is empty.
 */
package com.baidu;

public class TypeEvent implements StickyEvent
{
    public static final String[] TYPE_NAMES = new String[] { "", "Web",
            "Image", "Emoji", "Video", "Translate" };
    
    private final int type;
    
    public TypeEvent(int type)
    {
        this.type = type;
    }
    
    public int getType()
    {
        return type;
    }

    @Override
    public boolean isSticky()
    {
        return false;
    }
}
