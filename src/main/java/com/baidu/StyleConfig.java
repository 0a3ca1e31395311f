package com.baidu;

/** Colours of a key cell in its states, and flag bits of how it is drawn. */
public class StyleConfig {
    public int flags;
    public int fillColor;
    public int strokeColor;
    public int textColor;
    public int pressedStrokeColor;
    public int altTextColor;
    public int keyTextColor;
    public int keyPressedTextColor;

    public boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }
}
