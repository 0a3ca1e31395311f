package com.baidu;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.baidu.util.ColorPicker;

import java.util.HashSet;
import java.util.Set;

/**
 * What the skin drawing code asks of the input method: the context, the skin in use (default,
 * custom, built-in, night), layout and screen sizes, modes the keyboard and candidate bar are in,
 * and small services (posting work, reporting errors, recording touches). Each group of questions
 * is one accessor; the answers come from the program's settings and state, and the modes the
 * drawing code sets are kept here.
 */
public final class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();
    private static Context context;
    private static Object resourceProvider;
    private static Object colorProvider;
    private static Handler mainHandler;

    private float scale = 1f;
    private boolean tabletMode;

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** Starts the skin support with the context and the providers of resources and colours. */
    public static void init(Context ctx, Object resources, Object colors) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
        resourceProvider = resources;
        colorProvider = colors;
    }

    public static Context getContext() {
        return context != null ? context : AppContext.getApplication();
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    // ---- questions about the skin in use ----

    public boolean isActive() {
        return context != null;
    }

    /** The skin in use is the one ThemeApplyTask stored (key 138, ImeSettings.themeName). */
    public boolean isDefaultSkin() {
        String name = ImeSettings.themeName;
        return name == null || name.isEmpty() || name.equals(ResourceStrings.defaultLabel);
    }

    /** Any skin other than the default one: downloaded or made by the user. */
    public boolean isCustomSkin() {
        return !isDefaultSkin();
    }

    /** The default skin ships with the program. */
    public boolean isBuiltInSkin() {
        return isDefaultSkin();
    }

    public boolean isAssetSkin() {
        return isBuiltInSkin();
    }

    /** A non-default skin that is switched on. */
    public boolean isThemeSkin() {
        return !isDefaultSkin() && ImeSettings.skinEnabled;
    }

    public boolean isSkinEnabled() {
        return ImeSettings.skinEnabled;
    }

    /** Whether the skin in use may be used (a trial skin may not once its trial ended). */
    public boolean isSkinUnlocked() {
        return AppContext.trialSkinToken == null;
    }

    public boolean isNightMode() {
        return ImeSettings.nightMode;
    }

    public boolean isOpaqueSkin() {
        return isDefaultSkin() || ImeSettings.nightMode;
    }

    public boolean hasSkinTextColor() {
        return !isDefaultSkin();
    }

    public boolean hasFixedBackground() {
        return isCustomSkin();
    }

    public boolean isCustomLayout() {
        return isCustomSkin();
    }

    /** Candidates shown as cards (a skin of style 1 or higher). */
    public boolean isCardMode() {
        return KeyMapSkin.layerLevel >= 1;
    }

    /** A skin whose candidate bar is a wheel (style 2). */
    public boolean isWheelSkin() {
        return KeyMapSkin.layerLevel == 2;
    }

    public boolean isPortrait() {
        return ImeEnv.isPortrait;
    }

    public float getDensity() {
        return ImeEnv.density > 0 ? ImeEnv.density : 1f;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTabletMode(boolean tablet) {
        tabletMode = tablet;
    }

    public boolean isTabletMode() {
        return tabletMode;
    }

    /**
     * The folder of a skin's own files within the assets (type 0 and 2 paths): none, the assets
     * hold the built-in skin alone; an applied skin's files are read from the private files.
     */
    public String getCustomPath() {
        return "";
    }

    /** The resource folder index of the skin; 0 lets the density choose. */
    public int getResIndex() {
        return 0;
    }

    public boolean hasFixedPath() {
        return false;
    }

    public String getFixedPath() {
        return "";
    }

    public String getTypePrefix() {
        return tabletMode ? "pad_" : "";
    }

    public String getSubPath() {
        return tabletMode ? "pad/" : "";
    }

    /** The skin changed: cached skin images are dropped. */
    public void refresh() {
        CACHE.clean();
    }

    // ---- groups ----

    /** The candidate bar layout. */
    public static final class Config {
        // 2: the bar stands in the candidates view above the keys (its own height); a keymap's
        // title list sets the mode anew (CandidateView.updateHeightState).
        private byte layoutMode = 2;
        private boolean compact;

        public byte getLayoutMode() { return layoutMode; }
        public void setLayoutMode(byte mode) { layoutMode = mode; }
        public void setCompact(boolean value) { compact = value; }
        public boolean isCompact() { return compact; }
        /** Candidates are drawn inside the keyboard. */
        public boolean isEnabled() { return KeyMapSkin.cssLoader != null && KeyMapSkin.cssLoader.candidatesInKeyboard; }
        public boolean isReady() { return KeyMapSkin.cssLoader != null && KeyMapSkin.cssLoader.loaded; }
        public int getSkinType() { return BinaryLoader.getSkinType(); }
        public int getSuggestionLayoutMode() { return layoutMode; }
        public boolean isCustomThemeEnabled() { return !INSTANCE.isDefaultSkin(); }
    }

    /** The skin as a whole. */
    public static final class Skin {
        private short hardCandHeight;

        public int getSkinType() { return BinaryLoader.getSkinType(); }
        /** 2 when candidates are drawn inside the keyboard, else 1. */
        public int getCandLayout() { return CONFIG.isEnabled() ? 2 : 1; }
        public boolean isCompactCand() { return CONFIG.isCompact(); }
        /** The default skin, the one the Latin keyboards are drawn with (ImeSkinCompatActivity resets to it). */
        public boolean isInternationalSkin() { return INSTANCE.isDefaultSkin(); }
        public void setHardCandHeight(short height) { hardCandHeight = height; }
        public short getHardCandHeight() { return hardCandHeight; }
        public boolean isOpaque() { return INSTANCE.isOpaqueSkin(); }
    }

    /** Panel settings the keyboard and emoji panel share. */
    public static final class Settings {
        /** Set when the skin must be drawn again; cleared by whoever redraws. */
        public boolean needsRefresh;
        private byte mode;
        private boolean scrollEnabled;
        private short height;

        public byte getMode() { return mode; }
        public void setMode(byte value) { mode = value; needsRefresh = true; }
        public void setScrollEnabled(boolean value) { scrollEnabled = value; }
        public boolean isScrollEnabled() { return scrollEnabled; }
        public void setHeight(short value) { height = value; }
        public short getHeight() { return height; }
        public int getLayoutMode() { return CONFIG.getLayoutMode(); }
        public int getLevel() { return ImeSettings.keyMode; }
        /** 2 in landscape, 1 in portrait. */
        public int getOrientation() { return ImeEnv.isPortrait ? 1 : 2; }
        public int getOffset() { return AppContext.candViewHeight; }
        public boolean isCacheEnabled() { return true; }
        public boolean isDarkTheme() { return ImeSettings.nightMode; }
        public boolean isDefaultSkin() { return INSTANCE.isDefaultSkin(); }
        public boolean isFlagOn() { return ImeSettings.skinEnabled; }
        public boolean isFlagSet() { return ImeSettings.skinEnabled && !INSTANCE.isDefaultSkin(); }
        public boolean isScaled() { return INSTANCE.getScale() != 1f; }
        public boolean isSolidBackground() { return INSTANCE.isDefaultSkin(); }
    }

    /** Sizes of the keyboard layout. */
    public static final class LayoutMetrics {
        public float getExtraScale() { return INSTANCE.getScale() - 1f; }
        public int getLayoutMode() { return CONFIG.getLayoutMode(); }
        /** 2 for the small (mini-map) keyboard, else 1. */
        public int getPanelMode() { return AppContext.miniMapMode > 0 ? 2 : 1; }
        public int getPanelOffset() { return NavigationBar.getBottom(); }
    }

    /** The keyboard's place on the screen. */
    public static final class LayoutState {
        public boolean isMiniMapEnabled() { return AppContext.miniMapMode > 0; }
        public int getMiniMapLeft() { return NavigationBar.getLeft(); }
        public int getMiniMapRight() { return NavigationBar.getRight(); }
        public boolean isNightMode() { return ImeSettings.nightMode; }
    }

    /** The screen area keys are laid out in. */
    public static final class ScreenMetrics {
        public int getContentLeft() { return AppContext.miniMapMode > 0 ? NavigationBar.getLeft() : 0; }
        public int getContentRight() { return AppContext.miniMapMode > 0 ? NavigationBar.getRight() : ImeEnv.screenWidth; }
        public int getContentWidth() { return Math.max(1, getContentRight() - getContentLeft()); }
        public boolean isInsetEnabled() { return AppContext.miniMapMode > 0; }
        public boolean isNightMode() { return ImeSettings.nightMode; }
    }

    /** Drawing state of the skin. */
    public static final class RenderState {
        private final Set<Integer> events = new HashSet<>();
        private int stateCode;
        private boolean transparent;
        private boolean streaming;

        public boolean isStreaming() { return streaming; }
        public void setStreaming(boolean value) { streaming = value; }
        public synchronized void registerEvent(int id) { events.add(id); }
        public synchronized boolean hasEvent(int id) { return events.contains(id); }
        public void setStateCode(int code) { stateCode = code; }
        public int getStateCode() { return stateCode; }
        public void setTransparent(boolean value) { transparent = value; }
        public boolean isTransparent() { return transparent; }
    }

    /** The voice keyboard's renderer. */
    public static final class Renderer {
        private byte mode;
        private boolean visible;

        public void setMode(byte value) { mode = value; }
        public byte getMode() { return mode; }
        public void setVisible(boolean value) { visible = value; }
        public boolean isVisible() { return visible; }
        public boolean isCompact() { return CONFIG.isCompact(); }
        public float getScale() { return INSTANCE.getScale(); }
    }

    /** What the skin in use allows. */
    public static final class SkinAccess {
        public boolean isSkinUnlocked() { return INSTANCE.isSkinUnlocked(); }
        public boolean isSkinLocked() { return !INSTANCE.isSkinUnlocked(); }
        /** Skin features (sound, animation...) are on while the skin is usable and skins are on. */
        public boolean isFeatureEnabled(int feature) { return ImeSettings.skinEnabled && INSTANCE.isSkinUnlocked(); }
    }

    /** Where the skin in use comes from. */
    public static final class SkinInfo {
        public boolean isBuiltIn() { return INSTANCE.isBuiltInSkin(); }
        public void clean() { RENDER_STATE.setStateCode(0); }
    }

    public static final class SkinRegistry {
        public boolean isEnabled() { return ImeSettings.skinEnabled; }
    }

    public static final class SkinState {
        public boolean isDefaultSkin() { return INSTANCE.isDefaultSkin(); }
    }

    public static final class State {
        /** The skin labels the hand-writing keys. */
        public boolean hasHwLabel() { return !INSTANCE.isDefaultSkin(); }
    }

    /** What the skin draws now. */
    public static final class SkinRender {
        public CandidateRenderer getCandidateRenderer() {
            com.baidu.input_heisha.ImeService ime = InputCoreManager.imeService;
            return ime == null || ime.softKeyboardView == null ? null : ime.softKeyboardView.currentPanel;
        }

        /** The candidate bar of the keyboard in use. */
        public AbstractKeyCell getCurrentKeyCell() {
            com.baidu.input_heisha.ImeService ime = InputCoreManager.imeService;
            return ime == null || ime.softKeyboardView == null ? null : ime.softKeyboardView.candidateView;
        }
    }

    public static final class InputPanel {
        public int getCandidateViewHeight() { return AppContext.candViewHeight; }
    }

    public static final class KeyContext {
        /** Key layouts are reported with the skin. */
        public boolean hasLayoutFlag() { return AppContext.isLayoutFlagOn(); }
        public boolean usesSelectedColor() { return !INSTANCE.isDefaultSkin(); }
        /** The keyboard sits at the bottom of the screen (it does not float). */
        public boolean isDocked() { return !AppContext.isFloatMode(); }

        /** Scales the relative key sizes the shared style sheet's context holds (slot 0 unused). */
        public void applyScale(float scale) {
            RelativeSize[] sizes = KeyMapSkin.cssDoc == null ? null : KeyMapSkin.cssDoc.getRelativeSizes();
            if (sizes == null) {
                return;
            }
            for (int i = 1; i < sizes.length; i++) {
                if (sizes[i] != null) {
                    sizes[i].resize(scale, scale);
                }
            }
        }
    }

    public static final class LayoutInfo {
        /**
         * The layout's folder under the skin's path prefix; the prefix already ends in the
         * orientation's folder (port/ or land/), so the phone layout needs none.
         */
        public String getSubDir() { return ""; }
    }

    /** Images of the skin kept between loads. */
    public static final class Cache {
        private final Set<Object> loaded = new HashSet<>();

        public synchronized void load(Object layout) {
            if (layout != null) {
                loaded.add(layout);
            }
        }

        public synchronized boolean isLoaded(Object layout) { return loaded.contains(layout); }

        public synchronized void clean() {
            loaded.clear();
            SkinCache.getInstance().clear();
        }
    }

    public static final class ColorConfig {
        private ColorPicker.DefaultColor defaults;

        public void initDefaultColors(ColorPicker.DefaultColor colors) { defaults = colors; }
        public ColorPicker.DefaultColor getDefaultColors() { return defaults; }
    }

    /** The keyboard window's start and stop. */
    public static final class Lifecycle {
        private boolean started;

        public void onStart() { started = true; }
        public void onStop() { started = false; RENDER_STATE.setStreaming(false); }
        public boolean isStarted() { return started; }
    }

    /** Skin sheets being loaded; drawing waits while one is. */
    public static final class LoadMonitor {
        private int loading;

        public synchronized void beginLoad() { loading++; RENDER_STATE.setStreaming(true); }
        public synchronized void endLoad() {
            if (loading > 0) {
                loading--;
            }
            RENDER_STATE.setStreaming(loading > 0);
        }
    }

    public static final class Platform {
        public void post(Runnable r) {
            synchronized (SkinManager.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(r);
        }

        public void reportError(int code, String msg, Throwable e) {
            Log.e("skin", code + ": " + msg, e);
            EventTraceLog.logError(code, msg);
        }
    }

    /** Touches on the keyboard, for the skin's touch effects. */
    public static final class TouchRecorder {
        private float lastX;
        private float lastY;
        private long lastTime;

        public void record(MotionEvent event) {
            if (event != null) {
                lastX = event.getX();
                lastY = event.getY();
                lastTime = event.getEventTime();
            }
        }

        public float getLastX() { return lastX; }
        public float getLastY() { return lastY; }
        public long getLastTime() { return lastTime; }
    }

    private static final Config CONFIG = new Config();
    private static final Skin SKIN = new Skin();
    private static final Settings SETTINGS = new Settings();
    private static final LayoutMetrics LAYOUT_METRICS = new LayoutMetrics();
    private static final LayoutState LAYOUT_STATE = new LayoutState();
    private static final ScreenMetrics SCREEN_METRICS = new ScreenMetrics();
    private static final RenderState RENDER_STATE = new RenderState();
    private static final Renderer RENDERER = new Renderer();
    private static final SkinAccess SKIN_ACCESS = new SkinAccess();
    private static final SkinInfo SKIN_INFO = new SkinInfo();
    private static final SkinRegistry SKIN_REGISTRY = new SkinRegistry();
    private static final SkinState SKIN_STATE = new SkinState();
    private static final State STATE = new State();
    private static final SkinRender SKIN_RENDER = new SkinRender();
    private static final InputPanel INPUT_PANEL = new InputPanel();
    private static final KeyContext KEY_CONTEXT = new KeyContext();
    private static final LayoutInfo LAYOUT_INFO = new LayoutInfo();
    private static final Cache CACHE = new Cache();
    private static final ColorConfig COLOR_CONFIG = new ColorConfig();
    private static final Lifecycle LIFECYCLE = new Lifecycle();
    private static final LoadMonitor LOAD_MONITOR = new LoadMonitor();
    private static final Platform PLATFORM = new Platform();
    private static final TouchRecorder TOUCH_RECORDER = new TouchRecorder();

    public static Config getConfig() { return CONFIG; }
    public static Skin getSkin() { return SKIN; }
    public static Skin getCurrentSkin() { return SKIN; }
    public static Settings getSettings() { return SETTINGS; }
    public static LayoutMetrics getLayoutMetrics() { return LAYOUT_METRICS; }
    public static LayoutState getLayoutState() { return LAYOUT_STATE; }
    public static ScreenMetrics getScreenMetrics() { return SCREEN_METRICS; }
    public static RenderState getRenderState() { return RENDER_STATE; }
    public static Renderer getRenderer() { return RENDERER; }
    public static SkinAccess getSkinAccess() { return SKIN_ACCESS; }
    public static SkinInfo getSkinInfo() { return SKIN_INFO; }
    public static SkinRegistry getSkinRegistry() { return SKIN_REGISTRY; }
    public static SkinState getSkinState() { return SKIN_STATE; }
    public static State getState() { return STATE; }
    public static SkinRender getSkinRender() { return SKIN_RENDER; }
    public static InputPanel getInputPanel() { return INPUT_PANEL; }
    public static KeyContext getKeyContext() { return KEY_CONTEXT; }
    public static LayoutInfo getLayoutInfo() { return LAYOUT_INFO; }
    public static Cache getCache() { return CACHE; }
    public static ColorConfig getColorConfig() { return COLOR_CONFIG; }
    public static Lifecycle getLifecycle() { return LIFECYCLE; }
    public static LoadMonitor getLoadMonitor() { return LOAD_MONITOR; }
    public static Platform getPlatform() { return PLATFORM; }
    public static TouchRecorder getTouchRecorder() { return TOUCH_RECORDER; }
}
