/*
 * Holds the paints, colors, filters and flags used to draw menu icons, and applies color or filter
 * choices to a paint based on each entry's function. applyColor sets a selected or unselected
 * color from the function's color type. applyFilter chooses no filter, the normal filter or the
 * highlight filter, and resets alpha to opaque. A single static paint is shared across all
 * instances and refreshed from the icon paint whenever setIconPaint is called.
 */
package com.baidu;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuIconColorType;
import com.baidu.util.ColorPicker;

public class MenuIconStyle {
    private byte alphaLevel;
    private int backColor;
    private Drawable backDrawable;
    public ColorFilter normalFilter;
    protected ColorFilter highlightFilter;
    private Paint iconPaint;
    private Paint outlinePaint;
    private Paint textPaint;
    private NinePatch ninePatch;
    private int floatColor;
    private int selectedColor;
    private int unselectedColor;
    private boolean showFloatHint;
    private boolean drawCircleBack;
    /**
     * Static, so every instance sees the paint copied by the most recent setIconPaint call.
     */
    private static Paint sharedPaint = new SystemFontTextPaint();

    public MenuIconStyle() {
        this.alphaLevel = (byte) 1;
        this.floatColor = ColorPicker.getDefaultFloatColor();
        this.selectedColor = ColorPicker.getDefaultSelectedColor();
        this.unselectedColor = ColorPicker.getDefaultUnSelectedColor();
        this.iconPaint = new SystemFontTextPaint();
        this.textPaint = new SystemFontTextPaint();
        // The float hint is on when the stored int 218 is 0, which is also its default.
        // PrefsHolder.preferences must be non-null at construction.
        this.showFloatHint = PrefsHolder.preferences.getInt(218, 0) == 0;
    }

    public Paint getIconPaint() {
        return this.iconPaint;
    }

    public void setIconPaint(Paint iconPaint) {
        this.iconPaint = iconPaint;
        // Copies the given paint's attributes into the shared paint, then clears its filter and
        // makes it fully opaque, so the shared copy draws without tint.
        sharedPaint.set(iconPaint);
        sharedPaint.setColorFilter(null);
        sharedPaint.setAlpha(255);
    }

    public Paint getSharedPaint() {
        return sharedPaint;
    }

    public Paint getTextPaint() {
        return this.textPaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    public void setOutlinePaint(Paint outlinePaint) {
        this.outlinePaint = outlinePaint;
    }

    public int getFloatColor() {
        return this.floatColor;
    }

    public void setFloatColor(int floatColor) {
        this.floatColor = floatColor;
    }

    public int getSelectedColor() {
        return this.selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getUnselectedColor() {
        return this.unselectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
    }

    public void setNinePatch(NinePatch ninePatch) {
        this.ninePatch = ninePatch;
    }

    public NinePatch getNinePatch() {
        return this.ninePatch;
    }

    public Drawable getBackDrawable() {
        return this.backDrawable;
    }

    public void setNormalFilter(ColorFilter filter) {
        this.normalFilter = filter;
    }

    public void setHighlightFilter(ColorFilter filter) {
        this.highlightFilter = filter;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public int getBackColorValue(){
        return this.backColor;
    }

    /**
     * An entry without a function is treated as NORMAL.
     */
    private MenuIconColorType getColorType(MenuEntry item) {
        MenuFunction function = item.getMenuFunction();
        if (function == null) {
            return MenuIconColorType.NORMAL;
        }
        return function.getColorType();
    }

    public void applyColor(Paint paint, MenuEntry item) {
        if (getColorType(item) == MenuIconColorType.HIGHLIGHT) {
            paint.setColor(this.selectedColor);
        } else {
            paint.setColor(this.unselectedColor);
        }
        // The alpha comes from unselectedColor even for highlighted entries; an alpha of 255
        // becomes 127 after the shift.
        if (item.isEnabled()) {
            paint.setAlpha(Color.alpha(this.unselectedColor) >> 1);
        }
    }

    public void applyFilter(Paint paint, MenuEntry item) {
        // Under theme version 1, every function except the tool manager gets no filter. Otherwise
        // the emoji inver close entry is forced to HIGHLIGHT, and the rest use their own color
        // type.
        MenuIconColorType type = item.getMenuFunction() != MenuFunction.CLICK_INDEX_TOOL_MANAGER && MenuBarManager.getThemeVersion() == 1
                ? MenuIconColorType.NULL
                : item.getMenuFunction() == MenuFunction.CLICK_INDEX_EMOJI_INVER_CLOSE ? MenuIconColorType.HIGHLIGHT : getColorType(item);
        switch (type) {
            // Each chosen branch resets alpha to 255, overriding any alpha set earlier by
            // applyColor on the same paint; other types leave the paint untouched.
            case NULL:
                paint.setColorFilter(null);
                paint.setAlpha(255);
                return;
            case NORMAL:
                paint.setColorFilter(this.normalFilter);
                paint.setAlpha(255);
                return;
            case HIGHLIGHT:
                paint.setColorFilter(this.highlightFilter);
                paint.setAlpha(255);
                return;
            default:
                return;
        }
    }

    public void setDrawCircleBack(boolean isDrawBack) {
        this.drawCircleBack = isDrawBack;
    }

    public boolean isDrawCircleBack() {
        return this.drawCircleBack;
    }
}
