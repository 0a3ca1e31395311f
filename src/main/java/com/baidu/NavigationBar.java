package com.baidu;

/**
 * The frame of the small (mini-map) keyboard on the screen: its left and right x, its distance from
 * the bottom of the screen, its height as a percentage of the full keyboard height, and the side it
 * docks to (1 left, 2 right; 0 not docked).
 */
public class NavigationBar {

    private static int left;
    private static int right = -1;
    private static int bottom;
    private static float height = 100f;
    private static byte side;

    protected NavigationBar() {
    }

    public static int getLeft() {
        return left;
    }

    /** The right x of the frame; the screen width until a frame was set. */
    public static int getRight() {
        return right < 0 ? ImeEnv.screenWidth : right;
    }

    /** Distance from the frame's bottom to the bottom of the screen. */
    public static int getBottom() {
        return bottom;
    }

    /** Height of the frame in percent of the full keyboard height. */
    public static float getHeight() {
        return height;
    }

    /** Height in pixels of the full keyboard, the largest frame. */
    public static int getMaxHeight() {
        return AppContext.keyboardHeight + AppContext.candBackHeight;
    }

    public static byte getSide() {
        return side;
    }

    public static void setSide(int value) {
        side = (byte) value;
    }

    public static void setDockSide(int value) {
        setSide(value);
    }

    /** The side the frame's handles are laid out for. */
    public static byte getLayoutSide() {
        return side;
    }

    /** Keeps a frame set on another screen (before a rotation) inside the current screen width. */
    public static void updateBounds() {
        if (right > ImeEnv.screenWidth) {
            left = Math.max(0, left - (right - ImeEnv.screenWidth));
            right = ImeEnv.screenWidth;
        }
    }

    public static void updateBounds(int newLeft, float newHeight, int newRight, int newBottom) {
        left = newLeft;
        height = newHeight;
        right = newRight;
        bottom = newBottom;
    }

    public static void updateBounds(float newLeft, float newHeight, float newRight, float newBottom) {
        updateBounds((int) newLeft, newHeight, (int) newRight, (int) newBottom);
    }

    /** A frame chosen on the mini map. */
    public static void setMiniMapRegion(int newLeft, float newHeight, int newRight, int newBottom) {
        updateBounds(newLeft, newHeight, newRight, newBottom);
    }
}
