package com.baidu;

/**
 * Finds the version of the menu icon set for the current skin: 1 when a switched-on skin other
 * than the default brings its own menu icons, 0 for the default icons.
 */
public class ThemeLoader {
    private int version;

    public void init() {
        version = SkinManager.getInstance().isThemeSkin() ? 1 : 0;
    }

    public int getVersion() {
        return version;
    }
}
