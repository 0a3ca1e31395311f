/*
 * Fallback colors used when no theme skin data is available: fixed Android colors and resources,
 * each passed through night-mode conversion while the global night flag is set.
 */
package com.baidu;

import android.support.v4.content.ContextCompat;

import android.graphics.Color;

import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

class DefaultColorScheme implements ColorScheme
{
    @Override
    public int getTextColor()
    {
        return applyNightMode(Color.BLACK);
    }
    
    @Override
    public int getDividerColor()
    {
        return applyNightMode(Color.GRAY);
    }
    
    @Override
    public int getBorderColor()
    {
        // The same night-mode handling as applyNightMode, written out inline.
        int color = Color.DKGRAY;
        if (ImeGlobals.nightMode)
        {
            color = GraphicsLibrary.changeToNightMode(color);
        }
        return color;
    }
    
    @Override
    public int getCursorColor()
    {
        // The selected color is used when ThemeColors asks for it or on phone layouts; other
        // layouts get a fixed ARGB value.
        if (ThemeColors.shouldUseSelectedColor())
        {
            return applyNightMode(ColorPicker.getDefaultSelectedColor());
        }
        if (!DeviceUtil.isPhoneLayout())
        {
            return applyNightMode(-12088065);
        }
        return applyNightMode(ColorPicker.getDefaultSelectedColor());
    }
    
    @Override
    public int getHintColor()
    {
        // Comes from a color resource read through the application context rather than from a
        // fixed value.
        int color = ContextCompat.getColor(InputCoreManager.getApplication(), R.color.searchEditorHint);
        return applyNightMode(color);
    }
    
    private int applyNightMode(int color)
    {
        if (ImeGlobals.nightMode)
        {
            return GraphicsLibrary.changeToNightMode(color);
        }
        return color;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }
}
