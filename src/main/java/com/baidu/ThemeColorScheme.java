package com.baidu;

import android.graphics.Color;

/**
 * Reads colors from CSS regions of the current keyboard skin, located by the skin's offsets.
 */
class ThemeColorScheme implements ColorScheme
{
    private OffsetBox offsetBox;
    
    /**
     * offsetBox stays null without a skin. Every getter dereferences it, so callers must check
     * isAvailable() first.
     */
    public ThemeColorScheme()
    {
        if (!(InputCoreManager.imeService.softKeyboardView.keyboardSkin == null))
        {
            offsetBox = InputCoreManager.imeService.softKeyboardView.keyboardSkin.offsets;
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
        ColorRegion region = SkinColors.cssLoader.findColor(offsetBox.getOffsetLeft());
        if (region != null)
        {
            return region.color;
        }
        // No matching region gives 0, fully transparent black.
        return 0;
    }
    
    @Override
    public int getDividerColor()
    {
        ColorRegion region = SkinColors.cssLoader.findColor(offsetBox.getOffsetRight());
        if (region != null)
        {
            return region.color;
        }
        return 0;
    }
    
    @Override
    public int getBorderColor()
    {
        // Uses the same region as the divider, but takes its alternate color.
        ColorRegion region = SkinColors.cssLoader.findColor(offsetBox.getOffsetRight());
        if (region != null)
        {
            return region.alternateColor;
        }
        return 0;
    }
    
    @Override
    public int getCursorColor()
    {
        ColorRegion region = SkinColors.cssLoader.findColor(offsetBox.getMargin());
        if (region != null)
        {
            return region.color;
        }
        return 0;
    }

    @Override
    public int getHintColor()
    {
        int hintColor = getTextColor();
        // Alpha is the text alpha times 50; Color.argb keeps only its low 8 bits. Example: 255 *
        // 50 = 12750 packs as 206.
        return Color.argb(
                Color.alpha(getTextColor()) * 50,
                Color.red(hintColor),
                Color.green(hintColor),
                Color.blue(hintColor));
    }
}
