package com.baidu;

/**
 * The frame of the small (mini-map) keyboard on the screen: its left and right x, its distance from
 * the bottom of the screen, its height as a percentage of the full keyboard height, and the side it
 * docks to (1 left, 2 right; 0 not docked). It is kept in coreSettings, read on first use and saved when set.
 */
public class NavigationBar {

    private static int left;
    private static int right = -1;
    private static int bottom;
    private static float height = 100f;
    private static byte side;
    private static boolean loaded;

    protected NavigationBar() {
    }

    /** The saved frame: options 2496 (side), 2498 (left), 2500 (right), 2502 (bottom), 2504 (height x 100). */
    private static void load() {
        if (!loaded && AppContext.coreSettings != null) {
            loaded = true;
            side = AppContext.coreSettings.getByteOption(2496);
            left = AppContext.coreSettings.getShortOption(2498);
            right = AppContext.coreSettings.getShortOption(2500);
            bottom = AppContext.coreSettings.getShortOption(2502);
            height = AppContext.coreSettings.getShortOption(2504) / 100f;
        }
    }

    private static void save() {
        if (AppContext.coreSettings != null) {
            AppContext.coreSettings.setByteOption(2496, side);
            AppContext.coreSettings.setShortOption(2498, left);
            AppContext.coreSettings.setShortOption(2500, right);
            AppContext.coreSettings.setShortOption(2502, bottom);
            AppContext.coreSettings.setShortOption(2504, (int) (height * 100));
        }
    }

    public static int getLeft() {
        load();
        return left;
    }

    /** The right x of the frame; the screen width until a frame was set. */
    public static int getRight() {
        load();
        return right < 0 ? ImeEnv.screenWidth : right;
    }

    /** Distance from the frame's bottom to the bottom of the screen. */
    public static int getBottom() {
        load();
        return bottom;
    }

    /** Height of the frame in percent of the full keyboard height. */
    public static float getHeight() {
        load();
        return height;
    }

    /** Height in pixels of the full keyboard, the largest frame. */
    public static int getMaxHeight() {
        return AppContext.keyboardHeight + AppContext.candBackHeight;
    }

    public static byte getSide() {
        load();
        return side;
    }

    public static void setSide(int value) {
        load();
        side = (byte) value;
        save();
    }

    public static void setDockSide(int value) {
        setSide(value);
    }

    /** The side the frame's handles are laid out for. */
    public static byte getLayoutSide() {
        load();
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
        load();
        left = newLeft;
        height = newHeight;
        right = newRight;
        bottom = newBottom;
        save();
    }

    public static void updateBounds(float newLeft, float newHeight, float newRight, float newBottom) {
        updateBounds((int) newLeft, newHeight, (int) newRight, (int) newBottom);
    }

    /** A frame chosen on the mini map. */
    public static void setMiniMapRegion(int newLeft, float newHeight, int newRight, int newBottom) {
        updateBounds(newLeft, newHeight, newRight, newBottom);
    }
}
