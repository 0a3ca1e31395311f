package com.baidu;

/**
 * Questions about the current skin asked by the key drawing code.
 */
public final class SkinHelper {
    private SkinHelper() {
    }

    /** A skin the user made (DIY skin). */
    public static boolean isCustomSkin() {
        return SkinManager.getInstance().isCustomSkin();
    }

    /** A downloaded theme skin, whose keys use the selected colour for highlights. */
    public static boolean isHighlightSkin() {
        return SkinManager.getInstance().isThemeSkin();
    }
}
