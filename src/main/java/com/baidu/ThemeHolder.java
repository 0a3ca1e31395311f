package com.baidu;

/**
 * Colour ids (in the skin's colour table) that the handwriting candidate window uses with skins of
 * version 1 and later: its background and its labels.
 */
public class ThemeHolder {
    public int backColorId;
    public int labelColorId;

    public ThemeHolder(int backColorId, int labelColorId) {
        this.backColorId = backColorId;
        this.labelColorId = labelColorId;
    }
}
