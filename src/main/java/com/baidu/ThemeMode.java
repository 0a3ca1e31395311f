package com.baidu;

import com.baidu.input.common.utils.RomUtil;

/**
 * The themed display mode of ROMs that tint the keyboard to the system theme: there the float bar
 * uses the system accent colour and the navigation bar follows the keyboard.
 */
public final class ThemeMode {
    /** The system accent colour used for selected items in the special mode. */
    public static int selectedColor = 0xFF007DFF;

    private ThemeMode() {
    }

    public static boolean isSpecialMode() {
        return RomUtil.isSpecialRom();
    }

    public static int getSpecialValue() {
        return isSpecialMode() ? 1 : 0;
    }

    /** In the special mode the default skin is drawn in the system theme. */
    public static boolean isSpecialSkin() {
        return isSpecialMode();
    }
}
