package com.baidu;

/**
 * Position and size of a content window in the keyboard's window frame, in pixels.
 */
public class WindowBounds {
    public int x;
    public int y;
    public int width;
    public int height;

    public WindowBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
