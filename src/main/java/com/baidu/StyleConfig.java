package com.baidu;

/** Colours of a key cell in its states, and flag bits of how it is drawn. */
public class StyleConfig {
    /**
     * The current skin's scheme, which key cells are created and drawn with. A skin that has its
     * own key colours replaces it when it loads; the default sets no flag, so the cells keep the
     * colours of their own styles.
     */
    public static StyleConfig current = new StyleConfig();

    public int flags;
    public int fillColor;
    public int strokeColor;
    public int textColor;
    public int pressedStrokeColor;
    public int altTextColor;
    public int keyTextColor;
    public int keyPressedTextColor;
    /** Fill and text colours of a pressed candidate cell (CellListView). */
    public int pressedFillColor;
    public int pressedTextColor;

    public boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }
}
