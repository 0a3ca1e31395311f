package com.baidu;

/** The theme mode of the browser core widgets: 2 is the night theme. */
public final class BrowserThemeManager {
    public static final int MODE_DAY = 1;
    public static final int MODE_NIGHT = 2;

    private static final BrowserThemeManager INSTANCE = new BrowserThemeManager();
    private volatile int mode = MODE_DAY;

    private BrowserThemeManager() {
    }

    public static BrowserThemeManager getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
