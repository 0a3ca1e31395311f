/*
 * A color source for text, divider, border, hint and cursor, with an availability check.
 */
package com.baidu;

interface ColorScheme extends ColorAvailability
{
    int getTextColor();
    
    int getDividerColor();
    
    int getBorderColor();
    
    int getHintColor();
    
    int getCursorColor();
}
