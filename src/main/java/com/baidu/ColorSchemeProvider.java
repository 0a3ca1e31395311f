/*
 * Picks a color scheme once at construction and forwards every color request to it. It uses the
 * theme scheme when its skin data exists and the default scheme otherwise, and it always reports
 * itself available.
 */
package com.baidu;

public class ColorSchemeProvider extends InitOnConstructBase implements ColorScheme
{
    ColorScheme delegate;
    
    @Override
    protected void init()
    {
        // init runs from the base constructor; delegate has no initializer, so this assignment is
        // not overwritten afterwards.
        delegate = new ThemeColorScheme();
        if (!delegate.isAvailable())
        {
            delegate = new DefaultColorScheme();
        }
    }
    
    @Override
    public int getTextColor()
    {
        return delegate.getTextColor();
    }
    
    @Override
    public int getDividerColor()
    {
        return delegate.getDividerColor();
    }
    
    @Override
    public int getBorderColor()
    {
        return delegate.getBorderColor();
    }
    
    @Override
    public int getCursorColor()
    {
        return delegate.getCursorColor();
    }
    
    @Override
    public int getHintColor()
    {
        return delegate.getHintColor();
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }
}
