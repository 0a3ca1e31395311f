/*
 * Builds, caches and tears down keyboard skin maps indexed by a byte type and stored through
 * ExtraKeyMap, with type 0 as the base map that every other type is built after. Before a map is
 * created or loaded, pushConfig copies the current screen, theme, night, game and float settings
 * into SkinLayoutConfig. updateLayout recomputes keyboard bounds, width percent and key scale from
 * the mini-map and float-window modes. computeMetrics then turns those globals and a map's panel,
 * candidate and title sizes into scales in a LayoutMetrics object, using scaleFactorFor's
 * per-level steps; the remaining methods release bitmaps and maps and read icon bitmaps from
 * assets.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.input.theme.ThemeInfo;

import java.io.InputStream;

public class SkinMapManager {

    /**
     * Each shared bitmap holder is dropped before the map bitmaps are recycled: the float
     * keyboard's window (rebuilt on its next show) and the skin's cached images.
     */
    public static void releaseBitmaps() {
        FloatKeyboardWindow.reset();
        CellListView.scrollBarImage = null;
        CandidateList.backgroundPatch = null;
        SkinManager.getInstance().refresh();
        KeyMapSkin.recycleBitmaps();
    }

    /**
     * Resets menu bar, frames, candidate cache, sound player and animations, then cleans the base
     * instance and empties slot 0 only when an instance exists; releaseResources runs either way.
     */
    public static void clearAll() {
        MenuBarManager.reset();
        DoubleBufferedDrawer.releaseFrames();
        AbstractKeyCell.backgroundBitmap = null;
        CandidateList.resetCache();
        SoundPlayerFactory.getCurrentPlayer().release();
        OverlayAnimManager.stopAll();
        SkinManager.getInstance().refresh();

        if (KeyMapSkin.sInstance != null) {
            KeyMapSkin.sInstance.clean();
            KeyMapSkin.sInstance = null;
            // Emptying slot 0 as well means the next ensureMap(0) cannot take its reuse path and
            // must rebuild the base map.
            clearMap((byte)0);
        }
        KeyMapSkin.releaseResources();
    }

    /**
     * A stored type 0 map is reused as the base without recomputing layout. Otherwise layout is
     * recomputed first. Any other type needs the base map built (and the keyboard laid out)
     * before its own.
     */
    public static void ensureMap(final byte type) {
        // Restores the base instance straight from slot 0 when only the instance was unset,
        // skipping the layout pass entirely.
        if (type == 0 && KeyMapSkin.sInstance == null && getMap(type) != null) {
            KeyMapSkin.sInstance = getMap(type);
            return;
        }
        if (type == 0) {
           updateLayout(false);
        }
        // This recursion ends after one step, because ensureMap(0) never enters this branch.
        if (type != 0 && KeyMapSkin.sInstance == null) {
            ensureMap((byte) 0);
        }
        // For type 0 with slot 0 already filled, prepareMap does nothing, so the stored base map
        // survives the layout update.
        prepareMap(type);
    }

    /**
     * Voice types go through loadVoiceMap on every call, where shouldReload decides whether to
     * rebuild; any other type is created only when its slot is empty.
     */
    private static void prepareMap(byte type) {
        // Types 19 and 20 are built from the voice panel skin
        if (type == 19 || type == 20) {
            pushConfig();
            loadVoiceMap(type);
        } else if (getMap(type) == null) {
            setMap(type, createMap(type));
        }
    }

    /**
     * Config is pushed first so loadSkin sizes against current settings; the new map is returned
     * unstored and the caller must place it.
     */
    public static KeyMapSkin createMap(final byte type) {
       pushConfig();
        final KeyMapSkin map = new KeyMapSkin();
        map.loadSkin(type);
        return map;
    }

    /**
     * A voice skin file under the current source type wins; otherwise the voice_panel assets are
     * loaded, sized to the base panel.
     */
    private static void loadVoiceMap(byte type) {
        final String skinPath = KeyMapSkin.skinPath(type);
        if (KeyMapSkin.pathExists(IniLoader.getSourceType(), skinPath)) {
            loadFromPath(type, skinPath);
            return;
        }
        if (KeyMapSkin.sInstance == null) {
            ensureMap((byte) 0);
        }
        // Density defaults to baseScale; when the base panel is narrower or wider than the screen,
        // as in mini or float layouts, it is recomputed from the panel width so assets match that
        // panel.
        float density = ImeGlobals.baseScale;
        if (getMap(0).panel != null) {
            final int width = getMap(0).panel.bounds.width();
            if (width != ImeGlobals.screenWidth) {
                density = ImeEnv.getDensityScale(width, ImeGlobals.isPortrait);
            }
        }
        // The game/ prefix applies only while the game keyboard is active; the sheet is loaded
        // into its CSS document before loadMap uses both.
        final StyleSheet styleSheet = new StyleSheet((byte) 0, (GameKeyboardManager.getInstance().isGameKeyboardActive() ? "game/" : "") + "voice_panel/" + SkinResources.buildPathPrefix((byte) 0, density, false));
        final CssDocument parser = new CssDocument(styleSheet);
        styleSheet.loadSheet(parser);
        // Loads with source type 0 and fromSkinFile false, unlike loadFromPath, which passes the
        // ini source type and true.
        loadMap(type, (byte) 0, (GameKeyboardManager.getInstance().isGameKeyboardActive() ? "game/" : "") + "voice_panel/" + KeyMapSkin.resolvePath((byte) 0, SkinResources.buildPathPrefix((byte) 0, density, false), type), parser, styleSheet, false);
        // If the base map has no candidate area, the voice map drops its own too.
        if (getMap(0).candidate == null) {
            getMap(type).candidate = null;
        }
    }

    /**
     * Does nothing for an empty slot; otherwise the map is cleaned before its slot is cleared.
     */
    public static void clearMap(final byte type) {
        if (getMap(type) != null) {
            getMap(type).clean();
            setMap(type, null);
        }
    }

    /**
     * getMap cannot miss here, since loadMap either keeps the slot's map or stores a new one; key
     * state 2 is then applied to every load, including a skipped reload.
     */
    public static void loadFromFileWithKeyState(final byte type, final String fileName) {
        loadFromPath(type, SkinResources.withPathPrefix(fileName, false));
        getMap(type).setKeysState((byte) 2);
    }

    public static void loadFromFile(final byte type, final String fileName) {
        loadFromPath(type, SkinResources.withPathPrefix(fileName, false));
    }

    /**
     * Every file-based load shares the CSS document and loader held on KeyMapSkin.
     */
    public static void loadFromPath(byte type, String path) {
        pushConfig();
        loadMap(type, IniLoader.getSourceType(), path, KeyMapSkin.cssDoc, KeyMapSkin.cssLoader, true);
    }

    /**
     * Reuses the slot's map object: it is created when the slot is empty, left as is when
     * shouldReload says the same path still fits, or otherwise cleaned and re-sourced before
     * loading.
     */
    public static final void loadMap(final byte type, final byte mapType, final String path, final SkinContext source, final StyleSheet styleSheet, final boolean fromSkinFile) {
        if (KeyMapSkin.sInstance == null) {
            ensureMap((byte) 0);
        }
        KeyMapSkin map = getMap(type);
        if(map == null) {
            map = new KeyMapSkin(mapType);
            setMap(type, map);
        } else if (!shouldReload(map, path)) {
            return;
        } else {
           map.clean();
           // The cleaned object keeps its identity, so its source must be reset to the new mapType
           // before loadWithContext runs.
           map.srcLocation = mapType;
        }
        map.loadWithContext(type, path, source, styleSheet, fromSkinFile);
    }

    // A map already loaded from the same path is kept unless the docked panel height no longer fits
    private static boolean shouldReload(final KeyMapSkin map, final String path) {
        if (map == null) {
            return true;
        }
        boolean endsWithPath = map.endsWithPath(path);
        // A new path, or any miniMapMode other than 0, always reloads.
        if (ImeGlobals.miniMapMode == 0 && endsWithPath) {
            if (SkinManager.getKeyContext().isDocked()) {
                byte inputType = ImeGlobals.imeService.imeState.type;
                // Input type 36 always reloads; otherwise candMode 1 keeps the map only if panel
                // height equals panelHeight plus toolbarHeight, and mode 2 only if it equals
                // panelHeight plus candidateHeight. For example, panelHeight 600 and toolbarHeight
                // 120 keep a 720-high panel in mode 1. Other candModes keep it.
                switch (ImeGlobals.imeService.imeState.candMode) {
                    case 1: {
                        if (inputType != 36 && map.panel.bounds.height() == ImeGlobals.panelHeight + ImeGlobals.toolbarHeight) break;
                        return true;
                    }
                    case 2: {
                        if (inputType != 36 && map.panel.bounds.height() == ImeGlobals.panelHeight + ImeGlobals.candidateHeight) break;
                        return true;
                    }
                }
            }
            // Undocked maps, and docked maps whose height matches, are kept.
            return false;
        }
        return true;
    }

    /**
     * Snapshots globals into the SkinLayoutConfig singleton through chained setters; it must run
     * before each map build so skins size against current values.
     */
    private static void pushConfig() {
        // Preference 218 counts as set only when it equals exactly 1.
        final boolean prefFlag = PrefsHolder.prefs.getInt(218, 0) == 1;
        final boolean gameMode = GameKeyboardManager.getInstance().isGameKeyboardActive();
        final String floatSkinName = FloatCandUtil.getStateName();
        final String currentThemeName = currentThemeName();
        final byte bgMode = currentBgMode();
        final boolean featureEnabled = SkinManager.getConfig().isEnabled();
        final boolean miniEnabled = ImeGlobals.coreSettings.getFlag(70);
        SkinLayoutConfig.getInstance().setNightMode(ImeSettings.nightMode).setPortrait(ImeGlobals.isPortrait).setDensity(ImeGlobals.baseScale).setKeyScale(ImeGlobals.getKeyScale()).setLeft(ImeGlobals.keyboardLeft).setRight(ImeGlobals.keyboardRight).setWidth(ImeGlobals.displayWidth).setMiniEnabled(miniEnabled).setFloating(ImeGlobals.isFloating()).setMiniHeight(NavigationBar.getHeight()).setFloatWindow(ImeGlobals.isFloatWindowMode()).setFloatHeight(FloatCandUtil.getHeight()).setPrefFlag(prefFlag).setGameMode(gameMode).setFloatSkin(floatSkinName).setThemeName(currentThemeName).setBackgroundMode(bgMode).setFeatureEnabled(featureEnabled);
    }

    private static String currentThemeName() {
        final ThemeInfo info = ThemeManager.getInstance().getCurrentTheme();
        if (info != null) {
            return info.getThemeName();
        }
        return null;
    }

    /**
     * Core setting 33 is used only in the range 0 to 3 and outside the game keyboard; anything
     * else, such as 5 or -1, falls back to 0.
     */
    private static byte currentBgMode() {
        final byte mode = ImeGlobals.coreSettings.getByteValue(33);
        if (!GameKeyboardManager.getInstance().isGameKeyboardActive() && mode >= 0 && mode <= 3) {
            return mode;
        }
        return 0;
    }

    public static void updateLayout(boolean forceDefault) {
        float previousScale = ImeGlobals.getKeyScale();
        // Mini-map mode needs romMode other than 2, core flag 70, portrait, flag 59 off and no
        // forced default; every other case gets the full-width branch.
        if (ImeGlobals.romMode != 2 && ImeGlobals.coreSettings.getFlag(70) && ImeGlobals.isPortrait && !ImeGlobals.flags[59] && !forceDefault) {
            byte mode = NavigationBar.getSide();
            final int left = NavigationBar.getLeft();
            final int right = NavigationBar.getRight();
            // Side 0 is turned into side 2 and written back to NavigationBar, so mini mode always
            // ends up positive here.
            if (mode == 0) {
                NavigationBar.setSide(2);
                mode = 2;
            }
            if (mode > 0) {
                ImeGlobals.setMiniMapMode(mode);
                // Integer percent of screen width; for example left 100, right 820 and screen 1080
                // give 720*100/1080 = 66.
                ImeGlobals.widthPercent = (right - left) * 100 / ImeGlobals.screenWidth;
            }
        } else {
            ImeGlobals.widthPercent = 100;
            ImeGlobals.setMiniMapMode((byte) 0);
            // Forced default ends in mode -1, which computeMetrics treats as "use width percent of
            // the screen".
            if (forceDefault) {
                ImeGlobals.setMiniMapMode((byte) -1);
            }
        }
        if (ImeGlobals.miniMapMode > 0 && !forceDefault) {
            // A fixed offset of 4 times baseScale, later subtracted and re-added by
            // computeOffsets.
            ImeGlobals.miniOffset = (short) (4.0f * ImeGlobals.baseScale);
            NavigationBar.updateBounds();
            switch (ImeGlobals.miniMapMode) {
                case 1:
                case 2: {
                    ImeGlobals.keyboardLeft = (short) NavigationBar.getLeft();
                    ImeGlobals.keyboardRight = (short) NavigationBar.getRight();
                    // The handles stand in the free area beside the keyboard: right of it on side 1,
                    // left of it on side 2.
                    ImeGlobals.sideAreaStart = ImeGlobals.keyboardRight;
                    ImeGlobals.sideAreaEnd = ImeGlobals.displayWidth;
                    ImeGlobals.sideAreaWidth = ImeGlobals.keyboardLeft;
                    break;
                }
                default: {
                    ImeGlobals.keyboardLeft = 0;
                    ImeGlobals.keyboardRight = ImeGlobals.displayWidth;
                    break;
                }
            }
        } else if (ImeGlobals.isFloatWindowMode()) {
            // Float window width percent comes from the float candidate bounds; the game keyboard
            // widens anything under 50 by a quarter, for example 40 becomes 50.
            ImeGlobals.widthPercent = (FloatCandUtil.getRight() - FloatCandUtil.getLeft()) * 100 / ImeGlobals.screenWidth;
            if (GameKeyboardManager.getInstance().isGameKeyboardActive() && ImeGlobals.widthPercent < 50) {
                ImeGlobals.widthPercent = ImeGlobals.widthPercent * 5 / 4;
            }
            ImeGlobals.keyboardLeft = 0;
            ImeGlobals.keyboardRight = ImeGlobals.displayWidth;
        } else {
            ImeGlobals.keyboardLeft = 0;
            ImeGlobals.keyboardRight = ImeGlobals.displayWidth;
        }
        // Floating is passed only when not forced to default; the key scale read below reflects
        // this call.
        ImeGlobals.applyWidthPercent(ImeGlobals.widthPercent, ImeGlobals.isFloating() && !forceDefault);
        ImeGlobals.savedLeft = ImeGlobals.keyboardLeft;
        ImeGlobals.savedRight = ImeGlobals.keyboardRight;
        ImeGlobals.scrollOffset = 0;
        // Truncated to a byte, for example key scale 3.0 gives 7.
        ImeGlobals.edgeSize = (byte) (ImeGlobals.getKeyScale() * 2.5);
        // Icon refresh and rescaling of the stylesheet and key context happen only when the key
        // scale actually changed.
        if (previousScale != ImeGlobals.getKeyScale()) {
            refreshScale(previousScale);
           final AnimationGroup panel = new AnimationGroup();
            // designScale starts from the width of a new AnimationGroup's bounds and is replaced
            // by the stylesheet's CSS width when that is known.
            float designScale = ImeEnv.getDensityScale(panel.bounds.width(), ImeGlobals.isPortrait);
            final SkinLayout styleSheet = KeyMapSkin.cssLoader;
            if (styleSheet != null && styleSheet.cssWidth != 0) {
                designScale = ImeEnv.getDensityScale(styleSheet.cssWidth, true);
            }
            final float ratio = (designScale == ImeGlobals.getKeyScale()) ? 1.0f : (ImeGlobals.getKeyScale() / designScale);
            // In mini mode, when baseScale times navigation bar height/100 is below key scale,
            // that smaller value sets the scale. For example baseScale 3, height 80, designScale 3
            // and key scale 2.75 give 2.4 < 2.75, so scale = 2.4/3 = 0.8 instead of 0.917.
            final float scale = (designScale != ImeGlobals.getKeyScale() && ImeGlobals.miniMapMode > 0 && ImeGlobals.baseScale * NavigationBar.getHeight() / 100.0f < ImeGlobals.getKeyScale()) ? (ImeGlobals.baseScale * NavigationBar.getHeight() / 100.0f / designScale) : ratio;
            if (styleSheet != null) {
                styleSheet.scaleAll(scale);
            }
           SkinManager.getKeyContext().applyScale(scale);
           // Config is pushed again so SkinLayoutConfig holds the new key scale.
           pushConfig();
        }
    }

    /**
     * With a previous scale of 0 the caches are only cleared on the calling thread; otherwise they
     * are cleared and rebuilt on the single-thread executor.
     */
    private static void refreshScale(final float previousScale) {
        if (previousScale == 0.0f) {
           MenuBarManager.reset();
            KeyMapSkin.clearIconCache();
        } else {
            ThreadPools.getSingleExecutor().execute(() -> refreshAsync());
        }
    }

    /**
     * Reset and clear must precede the re-init and reload, or stale icons at the old scale would
     * be kept.
     */
    private static void refreshAsync() {
        MenuBarManager.reset();
        KeyMapSkin.clearIconCache();
        MenuBarManager.ensureInitialized();
        KeyMapSkin.loadIcons();
    }

    /**
     * The lower bound keeps width*scale at no less than 75% of screen width; for example screen
     * 1080 and width 360 give a minimum of 2.25.
     */
    private static float clampScale(final int width, final float scale) {
        final float minScale = ImeGlobals.screenWidth * 0.75f / width;
        if (scale < minScale) {
            return minScale;
        }
        return scale;
    }

    public static void computeMetrics(final KeyMapSkin map, final byte type, final int width, final StyleSheet styleSheet, final KeyMapSkin.LayoutMetrics layoutMetrics) {
        final WidgetNode candidate = map.candidate;
        final AnimationGroup panel = map.panel;
        final SkinKeyTitle keyTitle = map.keyTitle;
        int targetWidth;
        // Mode -1 targets the width percent of the screen; other modes target the current keyboard
        // bounds.
        if (ImeGlobals.miniMapMode == -1) {
            targetWidth = ImeGlobals.screenWidth * ImeGlobals.widthPercent / 100;
        } else {
            targetWidth = ImeGlobals.keyboardRight - ImeGlobals.keyboardLeft;
        }
        if (width == targetWidth) {
            layoutMetrics.scaleX = 1.0f;
        } else {
            // For example, a 360-wide skin shown on a 1080 target gives scaleX 3.0.
            layoutMetrics.scaleX = targetWidth / (float)width;
        }
        float widthScale = ImeEnv.getDensityScale(width, ImeGlobals.isPortrait);
        if (widthScale == ImeGlobals.getKeyScale()) {
            layoutMetrics.scaleY = 1.0f;
        } else {
            layoutMetrics.scaleY = ImeGlobals.getKeyScale() / widthScale;
        }
        // Only the portrait base map outside mini mode stores its maximum height, computed at
        // level 5 (factor 1.25 in portrait), into prefs as dp and into core option 2510 in pixels;
        // without a candidate area nothing is stored.
        if (ImeGlobals.isPortrait && type == 0 && ImeGlobals.miniMapMode <= 0 && !ImeGlobals.suppressMiniHeight) {
            final float heightScale = layoutMetrics.scaleY * scaleFactorFor(5);
            if (candidate != null) {
                final int maxHeight = Math.round(panel.bounds.height() * heightScale) + Math.round(candidate.bounds.height() * heightScale);
                PrefsHolder.prefs.putFloat("mini_maxheight", (float)DensityUtils.toDp(maxHeight)).apply();
                ImeGlobals.coreSettings.setShortOption(2510 , (Math.round(panel.bounds.height() * heightScale) + Math.round(candidate.bounds.height() * heightScale)));
            }
        }
        if (ImeGlobals.miniMapMode > 0) {
            if (widthScale == ImeGlobals.getKeyScale()) {
                layoutMetrics.scaleY = 1.0f;
            } else {
                // In mini mode scaleY becomes baseScale*0.71/widthScale unless densities match,
                // then is multiplied by navigation bar height/100 *1.62/0.85.
                layoutMetrics.scaleY = ImeGlobals.baseScale * 71.0f / (widthScale * 100.0f);
            }
            layoutMetrics.scaleY = (float)(layoutMetrics.scaleY * (NavigationBar.getHeight() / 100.0f * 1.62f / 0.85));
        }
        if (ImeGlobals.isFloatWindowMode()) {
            if (widthScale == ImeGlobals.getKeyScale()) {
                layoutMetrics.scaleY = 1.0f;
            } else {
                layoutMetrics.scaleY = ImeGlobals.baseScale * 71.0f / (widthScale * 100.0f);
            }
            // Float window mode uses the same base but multiplies by float height/100 *1.62 with
            // no 0.85 divisor.
            layoutMetrics.scaleY *= FloatCandUtil.getHeight() / 100.0f * 1.62f;
        }
        // scaleZ copies scaleY before the aspect and height-level curve below, so it excludes that
        // adjustment.
        layoutMetrics.scaleZ = layoutMetrics.scaleY;
        int contentHeight = panel.bounds.height();
        if (candidate != null && candidate.isVisible()) {
            contentHeight += candidate.bounds.height();
        }
        // Title modes 2 and 3 add one title cell height plus the paddings at indexes 1 and 3 to
        // the height used for the aspect.
        final int totalHeight = keyTitle != null && (keyTitle.mode == 2 || keyTitle.mode == 3)
                ? contentHeight + (keyTitle.cellSize[1] + keyTitle.padding[1] + keyTitle.padding[3])
                : contentHeight;
        final float aspect = width / (float)totalHeight;
        if (ImeGlobals.miniMapMode <= 0 && !ImeGlobals.isFloatWindowMode()) {
            layoutMetrics.scaleY *= curveFactor(KeyMapSkin.baseFlag, aspect, ImeSettings.keyboardHeightLevel);
        }
        // maxWidth receives the panel height scaled by the final scaleY.
        layoutMetrics.maxWidth = Math.round(panel.bounds.height() * layoutMetrics.scaleY);
        float sheetScale = widthScale;
        if (styleSheet instanceof SkinLayout && ((SkinLayout) styleSheet).cssWidth != 0) {
            sheetScale = ImeEnv.getDensityScale(((SkinLayout) styleSheet).cssWidth, true);
        }
        if (sheetScale == ImeGlobals.getKeyScale()) {
            layoutMetrics.scaleFactor = 1.0f;
        } else {
            layoutMetrics.scaleFactor = ImeGlobals.getKeyScale() / sheetScale;
            if (ImeGlobals.miniMapMode > 0) {
                final float miniScale = (ImeGlobals.baseScale * NavigationBar.getHeight() / 100.0f) / sheetScale;
                // Blends the two factors toward the smaller one as (2*max + 3*min)/5; for example
                // 1.0 and 0.8 give 0.88.
                layoutMetrics.scaleFactor = (layoutMetrics.scaleFactor = (Math.max(layoutMetrics.scaleFactor, miniScale) * 2.0f + Math.min(layoutMetrics.scaleFactor, miniScale) * 3.0f) / 5.0f);
            }
            if (ImeGlobals.isFloatWindowMode()) {
                final float floatScale = (ImeGlobals.baseScale * FloatCandUtil.getHeight() / 100.0f) / sheetScale;
                layoutMetrics.scaleFactor = (layoutMetrics.scaleFactor = (Math.max(layoutMetrics.scaleFactor, floatScale) * 2.0f + Math.min(layoutMetrics.scaleFactor, floatScale) * 3.0f) / 5.0f);
                // The tiny voice float state rescales the key context to screen width. The game
                // float state clamps the factor.
                if (ImeGlobals.imeService.getCurentState() == ImeGlobals.imeService.getTinyVoiceFloatCandState()) {
                   SkinManager.getKeyContext().applyScale(ImeGlobals.screenWidth / (float)width);
                } else if (ImeGlobals.imeService.getCurentState() == ImeGlobals.imeService.getGameFloatCandState()) {
                    layoutMetrics.scaleFactor = clampScale(width, layoutMetrics.scaleFactor);
                }
            }
        }
        if (ImeGlobals.miniMapMode > 0) {
            // Mini mode adds the navigation bar's bottom value on top of the scaled panel height.
            layoutMetrics.maxWidth += NavigationBar.getBottom();
        } else if (ImeGlobals.miniMapMode == -1) {
            // Mode -1 overrides the earlier scaleX so the skin fills the display width.
            if (width == ImeGlobals.displayWidth) {
                layoutMetrics.scaleX = 1.0f;
            } else {
                layoutMetrics.scaleX = ImeGlobals.displayWidth / (float)width;
            }
        }
    }

    // Keyboards taller than the reference aspect ratio are stretched on dense screens
    private static float curveFactor(final boolean enabled, final float aspect, final int level) {
        // Without the base flag, or below density 1.5, only the height-level factor applies.
        final float baseScale = ImeGlobals.baseScale;
        float factor = 1.0f;
        if (!enabled) {
            final float sf = factor;
            return sf * scaleFactorFor(level);
        }
        if (!(baseScale >= 1.5f)) {
            final float sf = factor;
            return sf * scaleFactorFor(level);
        }
        // Thresholds differ by density band (1.5 to 2, then 2 and up) and orientation; for example
        // portrait at baseScale 3 with aspect 1.4 gives 1.4/1.1940298 ≈ 1.17, which is then
        // multiplied by the level factor.
        if (baseScale < 2.0f) {
            if (SkinLayoutConfig.getInstance().isPortrait()) {
                if (1.2244898f < aspect) {
                    factor = aspect / 1.2244898f;
                }
            } else if (2.6578074f < aspect) {
                factor = aspect / 2.6578074f;
            }
        } else if (SkinLayoutConfig.getInstance().isPortrait()) {
            if (1.1940298f < aspect) {
                factor = aspect / 1.1940298f;
            }
        } else if (2.1993127f < aspect) {
            factor = aspect / 2.1993127f;
        }
        final float sf = factor;
        return sf * scaleFactorFor(level);
    }

    // Keyboard heights for each size level, relative to the current level
    public static int[] computeOffsets(final int count) {
        // Returns null for a count of 0 or less.
        if (count > 0) {
            int panelHeight = ImeGlobals.panelHeight;
            short miniOffset = 0;
            if (ImeGlobals.miniMapMode > 0) {
                miniOffset = ImeGlobals.miniOffset;
                panelHeight -= miniOffset;
            }
            final int extraHeight = ImeGlobals.extraHeight;
            final float baseFactor = scaleFactorFor(ImeSettings.keyboardHeightLevel);
            final int[] array = new int[count];
            for (int i = 0; i < count; ++i) {
                // Index i stands for level i-3, so index 0 is level -3; each entry is the panel
                // height without the mini offset plus extra height, scaled by that level's factor
                // over the current one, with the offset added back unscaled. For example panel
                // 600, extra 0, current level 0 in portrait give 630 at index 4.
                final float ratio = scaleFactorFor(i - 3) / baseFactor;
                array[i] = (int)(panelHeight * ratio + extraHeight * ratio);
                array[i] += miniOffset;
            }
            return array;
        }
        return null;
    }

    public static float scaleFactorFor(final int level) {
        // Negative levels shrink 3% per step in either orientation, positive ones grow 5% in
        // portrait and 2% in landscape; for example -2 gives 0.94, 3 gives 1.15 portrait or 1.06
        // landscape.
        if (level < 0) {
            return 1.0f + level * 0.03f;
        }
        if (ImeGlobals.isPortrait) {
            return 1.0f + level * 0.05f;
        }
        return 1.0f + level * 0.02f;
    }

    public static Bitmap loadIconFile(final byte type) {
        Bitmap bitmap = null;
        // Asset name is the icon prefix, the numeric type and extension entry 4; any exception,
        // such as a missing asset, leaves the result null, and the stream is closed either way.
        try (final InputStream input = AssetReader.open(ImeGlobals.getContext(), KeyMapSkin.getIconPrefix() + (int)type + SkinResources.extArray[4])) {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception ex) {}
        return bitmap;
    }

    public static Bitmap loadIcon(final byte type, final float density) {
        Bitmap bitmap = null;
        // Same as loadIconFile, but the directory is chosen from the given density instead of the
        // current icon prefix.
        try (final InputStream input = AssetReader.open(ImeGlobals.getContext(), DensityUtils.iconDirFor(density) + (int)type + SkinResources.extArray[4])) {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception ex) {}
        return bitmap;
    }

    public static void clearStore() {
        // Slot 0, the base map, is kept; every other map is cleaned and dropped.
        for (int index = 1; index < ExtraKeyMap.SIZE; ++index) {
            ExtraKeyMap.release(index);
        }
    }

    /**
     * The slot index is the map's byte type, widened to int.
     */
    public static KeyMapSkin getMap(final int index) {
        return ExtraKeyMap.find(index);
    }

    public static void setMap(final int index, final KeyMapSkin map) {
        ExtraKeyMap.setKeyMapSkin(index, map);
    }
}
