package com.baidu;

import android.graphics.Rect;

/**
 * Sizes of the keyboard layout in use: the candidate bar and bottom bar rects, the keyboard bounds,
 * how many keys, elements and linked items the layout has (numbered from 1), and the shift state
 * (0 off, 1 on, 2 locked). The layout in use sets them when it is measured.
 */
public final class LayoutConfig {

    public static final Rect candRect = new Rect();
    public static final Rect bottomBar = new Rect();
    public static final Rect keyboardBounds = new Rect();
    public static int keyCount;
    public static int maxElementIndex;
    public static int maxLinkIndex;
    public static byte shiftState;

    private LayoutConfig() {
    }
}
