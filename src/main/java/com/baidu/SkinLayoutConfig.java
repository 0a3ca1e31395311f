/*
 * Holds one shared set of layout values. Each setter stores its argument as given, with no checks,
 * and returns the same instance, so a caller can chain every setter in one expression. The single
 * instance is created eagerly and never replaced. A value not set again keeps its earlier value,
 * and fields are false, 0 or null until first set.
 */
package com.baidu;

/**
 * The layout state key maps are built for, copied from the program's globals before each map
 * loads (SkinMapManager.pushConfig): orientation, scales, the keyboard's span and mode, the theme.
 */
public final class SkinLayoutConfig {
    /**
     * Created at class load; every caller of getInstance gets this object, so writes from one push
     * are seen by the next reader.
     */
    private static final SkinLayoutConfig INSTANCE = new SkinLayoutConfig();

    private boolean nightMode;
    private boolean portrait;
    private float density;
    private float keyScale;
    private int left;
    private int right;
    private int width;
    private boolean miniEnabled;
    private boolean floating;
    private float miniHeight;
    private boolean floatWindow;
    private float floatHeight;
    private boolean prefFlag;
    private boolean gameMode;
    private String floatSkin;
    private String themeName;
    private byte backgroundMode;
    private boolean featureEnabled;

    private SkinLayoutConfig() {
    }

    public static SkinLayoutConfig getInstance() {
        return INSTANCE;
    }

    /**
     * isPortrait is the only getter here; the other fields are written through setters and read
     * nowhere in this class.
     */
    public boolean isPortrait() {
        return portrait;
    }

    /**
     * Every setter follows this pattern: assign, then return this for chaining.
     */
    public SkinLayoutConfig setNightMode(boolean value) { nightMode = value; return this; }
    public SkinLayoutConfig setPortrait(boolean value) { portrait = value; return this; }
    public SkinLayoutConfig setDensity(float value) { density = value; return this; }
    public SkinLayoutConfig setKeyScale(float value) { keyScale = value; return this; }
    public SkinLayoutConfig setLeft(int value) { left = value; return this; }
    public SkinLayoutConfig setRight(int value) { right = value; return this; }
    public SkinLayoutConfig setWidth(int value) { width = value; return this; }
    public SkinLayoutConfig setMiniEnabled(boolean value) { miniEnabled = value; return this; }
    public SkinLayoutConfig setFloating(boolean value) { floating = value; return this; }
    public SkinLayoutConfig setMiniHeight(float value) { miniHeight = value; return this; }
    public SkinLayoutConfig setFloatWindow(boolean value) { floatWindow = value; return this; }
    public SkinLayoutConfig setFloatHeight(float value) { floatHeight = value; return this; }
    public SkinLayoutConfig setPrefFlag(boolean value) { prefFlag = value; return this; }
    public SkinLayoutConfig setGameMode(boolean value) { gameMode = value; return this; }
    public SkinLayoutConfig setFloatSkin(String value) { floatSkin = value; return this; }
    public SkinLayoutConfig setThemeName(String value) { themeName = value; return this; }
    public SkinLayoutConfig setBackgroundMode(byte value) { backgroundMode = value; return this; }
    /**
     * Like the other setters, it stores the value without validation.
     */
    public SkinLayoutConfig setFeatureEnabled(boolean value) { featureEnabled = value; return this; }
}
