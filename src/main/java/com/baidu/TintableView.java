/*
 * Tint controls for a view: a single color, a color state list, or the blend mode.
 */
package com.baidu;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface TintableView
{
    void setTint(int tintColor);
    
    void setTintList(ColorStateList tint);
    
    void setTintMode(PorterDuff.Mode tintMode);
}
