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
    /** The base map does not store the mini keyboard's largest height. */
    public static boolean suppressMiniHeight;

    protected ImeGlobals() {
    }

    /**
     * The keyboard's window spans the screen, or percent of it while floating; a keyboard that
     * spanned the whole former width follows the new one.
     */
    public static void applyWidthPercent(int percent, boolean floating) {
        int previous = displayWidth;
        displayWidth = floating ? screenWidth * percent / 100 : screenWidth;
        if (keyboardLeft == 0 && keyboardRight == previous) {
            keyboardRight = displayWidth;
        }
        // The keys' width, as the candidate bar draws it before the keyboard view is laid out,
        // and the window's width, as the popups over the keyboard span it.
        keyboardWidth = keyboardRight - keyboardLeft;
        // The keys' extent is the content the candidate bar's background and the popups over the
        // keys span.
        contentLeft = keyboardLeft;
        contentRight = keyboardRight;
        panelWidth = displayWidth;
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
