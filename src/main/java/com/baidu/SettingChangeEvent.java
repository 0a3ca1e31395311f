package com.baidu;

/**
 * Posted when a setting that the keyboard view follows was changed elsewhere. Its two values name
 * what changed: a height of 3 means voice input was switched off, a width of 3 that the settings
 * were written by another process and must be read again.
 */
public class SettingChangeEvent implements BusEvent {
    private final int width;
    private final int height;

    public SettingChangeEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSticky() {
        return false;
    }
}
