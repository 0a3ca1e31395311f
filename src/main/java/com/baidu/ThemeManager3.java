package com.baidu;

/** The theme mode of the browser core widgets: 2 is the night theme. */
public final class ThemeManager3 {
    public static final int MODE_DAY = 1;
    public static final int MODE_NIGHT = 2;

    private static final ThemeManager3 INSTANCE = new ThemeManager3();
    private volatile int mode = MODE_DAY;

    private ThemeManager3() {
    }

    public static ThemeManager3 getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
