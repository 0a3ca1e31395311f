package com.baidu;

import com.baidu.input_heisha.ImeService;

/**
 * The program's global state under the name some callers use: the fields of
 * {@link InputCoreManager}, plus the key-map layout values the skin map manager keeps.
 */
public class ImeGlobals extends InputCoreManager {

    /** Switches of the layout, by number. */
    public static final boolean[] flags = new boolean[128];
    public static boolean nightMode;
    /** Width of the keyboard in percent of the screen width. */
    public static int widthPercent = 100;
    public static int savedLeft;
    public static int savedRight;
    public static int scrollOffset;
    public static short miniOffset;
    public static byte edgeSize;
    public static int toolbarHeight;

    protected ImeGlobals() {
    }

    /** The scale of keys: the base scale times the screen scale. */
    public static float getKeyScale() {
        return getScale();
    }

    public static boolean isFloatWindowMode() {
        return isFloatMode();
    }

    public static boolean isFloating() {
        return isFloatMode();
    }

    /** The candidate bar controller in use; null while no service runs. */
    public static CandController getCurentState() {
        ImeService ime = imeService;
        return ime == null ? null : ime.getCurentState();
    }
}
