package com.baidu;

import android.content.Context;

import com.baidu.util.ColorPicker;

/**
 * Colours derived from a skin colour: darker shades by level, and the colour of selected text on
 * a background.
 */
public final class ThemeHelper {
    private static ThemeHelper instance;

    private ThemeHelper() {
    }

    public static synchronized ThemeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeHelper();
        }
        return instance;
    }

    /** Themes that follow the system theme highlight with the system colour. */
    public static boolean isHighlightTheme() {
        return ThemeMode.isSpecialMode();
    }

    /**
     * The colour darkened by level steps (0x20 a channel each), never below 0x0F; a dark colour
     * therefore ends at 0xFF0F0F0F.
     */
    public int getColor(int color, int level) {
        int step = 0x20 * level;
        int r = Math.max(0x0F, ((color >> 16) & 0xFF) - step);
        int g = Math.max(0x0F, ((color >> 8) & 0xFF) - step);
        int b = Math.max(0x0F, (color & 0xFF) - step);
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** The text colour of a selected item on the background: the selected colour, or white on dark. */
    public int getSelectedColor(int background, int level) {
        int r = (background >> 16) & 0xFF;
        int g = (background >> 8) & 0xFF;
        int b = background & 0xFF;
        boolean dark = (r * 299 + g * 587 + b * 114) / 1000 < 96;
        return dark ? 0xFFFFFFFF : ColorPicker.getSelectedColor();
    }
}
