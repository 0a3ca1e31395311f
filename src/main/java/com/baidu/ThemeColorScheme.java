/*
 * Supplies text, divider, border, cursor and hint colors from the current key map skin. Offsets
 * read from the skin's data holder select color groups in the skin's CSS loader, and each getter
 * returns 0 when no group matches. It is available only if a skin instance existed at
 * construction. The getters dereference the holder, so isAvailable should be checked first.
 */
package com.baidu;

import android.graphics.Color;

class ThemeColorScheme implements ColorScheme
{
    private OffsetBox offsetBox;
    
    public ThemeColorScheme()
    {
        // The holder is read only here, so the scheme keeps the one present at construction.
        if (!(KeyMapSkin.sInstance == null))
        {
            offsetBox = KeyMapSkin.sInstance.dataHolder;
        }
    }
    
    @Override
    public boolean isAvailable()
    {
        return offsetBox != null;
    }
    
    @Override
    public int getTextColor()
    {
        // The left offset picks the text color group; the right offset serves both divider and
        // border.
        ColorEntry region = KeyMapSkin.cssLoader.getGroup(offsetBox.getOffsetLeft());
        if (region != null)
        {
            return region.color;
        }
        return 0;
    }
    
    @Override
    public int getDividerColor()
    {
        ColorEntry region = KeyMapSkin.cssLoader.getGroup(offsetBox.getOffsetRight());
        if (region != null)
        {
            return region.color;
        }
        return 0;
    }
    
    @Override
    public int getBorderColor()
    {
        // Uses the same region as the divider, but takes its border color.
        ColorEntry region = KeyMapSkin.cssLoader.getGroup(offsetBox.getOffsetRight());
        if (region != null)
        {
            return region.borderColor;
        }
        return 0;
    }
    
    @Override
    public int getCursorColor()
    {
        ColorEntry region = KeyMapSkin.cssLoader.getGroup(offsetBox.getMargin());
        if (region != null)
        {
            return region.color;
        }
        return 0;
    }

    @Override
    public int getHintColor()
    {
        // RGB is copied from the text color, so a missing text group gives 0 alpha and black,
        // which is 0.
        int hintColor = getTextColor();
        // Alpha is 50 percent of the text alpha, so it stays within 8 bits. Example: 255 * 50 / 100
        // = 127.
        return Color.argb(
                Color.alpha(getTextColor()) * 50 / 100,
                Color.red(hintColor),
                Color.green(hintColor),
                Color.blue(hintColor));
    }
}
