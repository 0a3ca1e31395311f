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
    /** The layout's elements by number, 1 to maxElementIndex (slot 0 unused); null where none. */
    public static Element[] elements = new Element[1];

    /** One element of the layout: its key or function code and where it lies. */
    public static final class Element {
        public int code;
        public final Rect rect = new Rect();

        public Element(int code, Rect rect) {
            this.code = code;
            if (rect != null) {
                this.rect.set(rect);
            }
        }
    }

    private LayoutConfig() {
    }
}
