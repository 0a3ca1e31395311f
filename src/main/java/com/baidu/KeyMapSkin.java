/*
 * Parses a key-map skin ini into per-block objects, scales their geometry to the display, and
 * paints the panel background, candidate title area and keys onto a Canvas. IniLoader's parse
 * drives onEnterBlock and onEntry, which route each block and entry to the object for the current
 * block. A load runs in this order: loadSkin runs ensureCssLoaded once per process, resolves the
 * file path, then loadWithSheet runs loadKeyMap and notifyPatch. Static fields hold state shared
 * by every instance: the CSS loader and document, defaultStyle, panelBitmap, nine-patches, label
 * strings and icon caches. releaseResources and recycleBitmaps tear that shared state down. Skin
 * id 0 is the base map: it alone fills cssCount, cssEntries and maxLevel, and it becomes
 * sInstance.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input_heisha.R;
import com.baidu.util.ErrorAnalyzer;
import com.baidu.util.GraphicsLibrary;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class KeyMapSkin extends IniLoader implements BlockContainer {
    /**
     * Block identifiers that onEnterBlock, onEntry and the BlockContainer methods switch on. DATA
     * is 0 and the others are fixed tag values; each must stay distinct for the switch statements
     * to compile and route correctly.
     */
    private static final int DATA = 0;
    private static final int CAND = 4407630;
    private static final int MISC = 4672591;
    private static final int BACKGROUND = 4737358;
    private static final int DRAWER = 4804176;
    private static final int KEY = 4932953;
    private static final int ALTERNATIVE = 4999507;
    private static final int SHAPE = 5066578;
    private static final int RELATIVE_SIZE = 5195334;
    private static final int PANEL = 5259598;
    private static final int CLOSE_STYLE = 5459017;
    private static final int STATUS_STYLE = 5461319;
    private static final int KEY2 = 5523792;

    /**
     * Style level taken from the display by updateBackground; 0 means the skin paints its own
     * panel. Any level above 1 is rewritten to 2 or 3, depending on defaultStyle flag 2.
     */
    public static byte layerLevel;
    /**
     * Count of KEY blocks found before parsing. onEnterBlock uses it as panel.startFrame when the
     * skin config has no key count header.
     */
    private static int keyBlockCount;
    /**
     * Set only when skin id 0 finishes loadKeyMap; refreshPanel redraws the shared panel through
     * it.
     */
    public static KeyMapSkin sInstance;
    /**
     * Written only while map 0 parses: PANEL entry 40 sets the count and sizes cssEntries to count
     * + 1. RELATIVE_SIZE blocks then fill slots 0..count.
     */
    public static short cssCount;
    private static RelativeSize[] cssEntries;
    /**
     * Created once by ensureCssLoaded and shared by all instances until releaseResources clears
     * it.
     */
    public static SkinLayout cssLoader;
    public static CssDocument cssDoc;
    private static PatchLoader patchCandidates;
    private static AuxSkinLoader unusedLoader;
    /**
     * Keyboard-wide bitmap shared by all instances and redrawn by updatePanelBitmap. panelEntry
     * remembers the ColorEntry last painted at level 0, so a repaint can be skipped while the
     * entry is unchanged.
     */
    public static Bitmap panelBitmap;
    public static ColorEntry panelEntry;
    /**
     * Height, offset included, recorded when map 1 or 3 sizes the panel; map 2 later derives
     * bitmapOffset from it. bitmapDrawnHeight is the height last painted, and 0 forces the next
     * paint.
     */
    private static int bitmapHeightCache;
    public static int bitmapDrawnHeight;
    public static boolean baseFlag;
    /**
     * 绘制底图时在Y轴上的偏移
     */
    public static int bitmapOffset;
    /**
     * Average colour of the painted panel, or the plain background colour when the style uses
     * background mode 10.
     */
    public static int avgColor;
    /**
     * Built together in loadStyleResources the first time a style carries flag 65568; the
     * drawBackdrop methods skip drawing while they are null.
     */
    private static NinePatch keyNinePatch;
    private static NinePatch pressedNinePatch;
    private static NinePatch normalNinePatch;
    /**
     * Recomputed from the key size at the start of every drawKeyLabel call. They are static, so
     * concurrent label drawing would share them.
     */
    private static int fontSize;
    private static int smallFontSize;
    private static int mediumFontSize;
    /**
     * 17 alpha masks: slots 0..14 come from assets lettered 'a' to 'o', and slots 15 and 16 reuse
     * iconCache slots 2 and 3.
     */
    private static Bitmap[] iconBitmaps;
    public static String[] labelStrings;
    public static StyleSet defaultStyle;
    public static ColorMatrixColorFilter grayFilter;
    /**
     * Pixels of the scroll drawable and a nine-patch chunk built over its centre. createDotPatch
     * recolours them into new patches.
     */
    private static int[] dotPixels;
    private static byte[] dotChunk;
    private static byte dotSize;
    private static int key2BlockCount;
    private static Bitmap hiddenBitmap;
    /**
     * One flag byte per cached icon, 39 in all. Bit 4 picks the pad prefix and scale, bit 2 scales
     * the decoded bitmap, and bit 1 keeps only its alpha channel.
     */
    private static final byte[] iconFlags = {3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 5, 3, 5, 3, 1, 3, 3,
            3, 2, 3, 3, 3, 3, 3, 2, 2, 2, 3, 3, 5};
    private static int labelCount = 0;
    /**
     * releaseResources resets this to false.
     */
    public static AtomicBoolean initFlag = new AtomicBoolean(false);
    /**
     * Filled once under its own lock. iconsLoaded is volatile so the unlocked check in loadIcons
     * and getIcon sees a completed load.
     */
    private static final Bitmap[] iconCache = new Bitmap[39];
    private static volatile boolean iconsLoaded = false;
    /**
     * Read from PANEL entry 99 of map 0 and clamped to -1..9; releaseResources sets it back to -1.
     */
    public static byte maxLevel = -1;

    /**
     * Sized startFrame + 1 on the first KEY block. Every loop over keys starts at index 1, so slot
     * 0 is never drawn, scaled or checked for overlaps.
     */
    public CandidateItem[] keys;
    private SkinContext context;
    private Paint paintCache;
    public SkinKeyTitle keyTitle;
    public WidgetNode candidate;
    public SkinKeyDrawer keyDrawer;
    public IconInfo background;
    public ShapeStyle layer;
    public StatusLayerType statusLayer;
    public ExtraLayerType extraLayer;
    /**
     * Created for a DATA block; onEntry routes no DATA entries to it.
     */
    public OffsetBox dataHolder;
    public CandidateItem[] keys2;
    /**
     * Smallest horizontal gap between a key and either keyboard edge, set by applyScale.
     */
    public short minOffset;
    public int maxWidth;
    /**
     * Filled from LayoutMetrics in loadKeyMap. scaleZ is the factor used for sizes that scale
     * uniformly, such as icon sheets and key styles.
     */
    private float scaleFactor;
    private float scaleX;
    private float scaleY;
    private float scaleZ;
    /**
     * Skin id of this map. Parsing uses it to decide whether map-0-only entries apply, and drawing
     * uses it to pick the display mode.
     */
    private byte mapIndex;
    private String mapFilePath;
    /**
     * Copied from baseFlag at the start of each load and cleared by clean.
     */
    private boolean loaded;
    public AnimationGroup panel;
    /**
     * Reused by drawPanel so painting the panel entry does not allocate a Rect on every frame.
     */
    private Rect cachedRect;
    /**
     * Created lazily by computeConflicts on the first overlap it finds.
     */
    public KeyOverlaps conflictInfo;
    private MapIndexSetter mapIndexSetter;
    public int version;

    /**
     * Creates the setter on first use. The setter writes mapIndex of this instance, which lets
     * outside code retarget the map id.
     */
    protected MapIndexSetter getDataHolder() {
        if (mapIndexSetter == null) {
            mapIndexSetter = new MapIndexSetter();
        }
        return mapIndexSetter;
    }

    public KeyMapSkin() {
    }

    public KeyMapSkin(byte srcType) {
        super(srcType);
    }

    public float getScaleX() {
        return scaleX;
    }

    /**
     * Resets the panel offsets, recycles the shared panel bitmap and drops the default style and
     * icon masks. Setting layerLevel to 0 lets the next updateBackground reload the style. The
     * nine-patches and label strings stay loaded.
     */
    public static final void recycleBitmaps() {
        bitmapHeightCache = 0;
        bitmapDrawnHeight = 0;
        bitmapOffset = 0;

        if (panelBitmap != null) {
            panelBitmap.recycle();
            panelBitmap = null;
        }
        panelEntry = null;
        if (defaultStyle != null) {
            defaultStyle.clean();
            defaultStyle = null;
        }
        iconBitmaps = null;
        if (hiddenBitmap != null && !hiddenBitmap.isRecycled()) {
            hiddenBitmap.recycle();
            hiddenBitmap = null;
        }
        layerLevel = 0;
    }

    /**
     * Drops the shared CSS loader, document, patch loader and relative sizes, so the next loadSkin
     * runs ensureCssLoaded again. The icon cache is emptied as well, and the next getIcon reloads
     * it.
     */
    public static final void releaseResources() {
        initFlag.set(false);

        if (cssLoader != null) {
            cssLoader.clean();
            cssLoader = null;
        }
        if (unusedLoader != null) {
            unusedLoader.clean();
            unusedLoader = null;
        }
        cssDoc = null;
        if (patchCandidates != null) {
            patchCandidates.clean();
            patchCandidates = null;
        }
        cssEntries = null;
        cssCount = 0;
        maxLevel = -1;

        clearIconCache();
    }

    private boolean loadSkinFromPath(byte skinId, String path) {
        return loadWithSheet(skinId, path, cssLoader, true);
    }

    /**
     * The monitor sees the load start before parsing. ready is set and onLoaded fires only when
     * loadKeyMap succeeds. The patch is applied after parsing so it can replace parsed blocks, and
     * only callers that ask for it push the new scale factor to the skin config.
     */
    private boolean loadWithSheet(byte skinId, String path, StyleSheet innerStyleSheet, boolean parseStyleSet) {
        Services.skinMonitor().onLoadStart(skinId, path);

        loaded = baseFlag;
        if (!loadKeyMap(skinId, path, innerStyleSheet)) {
            return false;
        }

        notifyPatch(skinId);
        if (parseStyleSet) {
            Services.skinConfig().setScaleFactor(scaleFactor);
        }

        ready = true;
        Services.skinMonitor().onLoaded(skinId, this);

        return true;
    }

    /**
     * Runs only while cssLoader is null. If the first loadSheet fails, the style is reset and
     * loading is retried once, and the second result is stored as-is. Style preloading and patch
     * discovery follow either way.
     */
    private void ensureCssLoaded() {
        if (cssLoader == null) {
            Services.skinMonitor().onCssLoadStart();
            cssLoader = new SkinLayout();
            setCssDoc(new CssDocument(cssLoader));
            cssLoader.loaded = cssLoader.loadSheet(cssDoc);
            if (!cssLoader.loaded) {
                Services.skinConfig().resetStyle(true);
                cssLoader.loaded = cssLoader.loadSheet(cssDoc);
            }
            if (cssLoader.styleCache != null) {
                cssLoader.styleCache.preloadAll();
            }
            loadPatchCandidates();
            Services.skinMonitor().onCssLoadEnd();
        }
    }

    private void setCssDoc(CssDocument doc) {
        cssDoc = doc;
    }

    /**
     * Reads the ini as type 3, then sizes and parses blocks, computes metrics and initialises the
     * candidate bar and background. Map 0 stops there. Other maps also get scaled, sized to the
     * keyboard and given a background. A read failure is reported, and the method returns false
     * when iniData is null.
     */
    private boolean loadKeyMap(byte skinId, String path, StyleSheet innerStyleSheet) {
        loadDotResources();

        this.mapIndex = skinId;

        try {
            iniData = loadIni(srcLocation, path, (byte) 3);
        } catch (Exception e) {
            String cause = "keymaploader ini file null, skinId=" + (int) skinId + ", path=" + path + ", "
                    + Log.getStackTraceString(e);
            ErrorAnalyzer.addSkinRenderError(3843, cause);
            Services.skinMonitor().reportError(2, cause, e);
        }

        if (iniData == null) {
            return false;
        }

        this.mapFilePath = path;

        // The block counts must be known before parse, because onEnterBlock sizes the keys arrays
        // from them on the first KEY or KEY2 block.
        if (!Services.skinConfig().hasKeyCountHeader()) {
            keyBlockCount = countBlocks(iniData, KEY);
            key2BlockCount = countBlocks(iniData, KEY2);
        }

        parse(iniData, true);

        // A skin without a PANEL block still gets a panel, so the width read and the later panel
        // bounds writes have an object to use.
        if (panel == null) {
            panel = new AnimationGroup();
        }

        // Metrics are computed only when the panel has a width. At width 0 the scale fields keep
        // whatever values they held before.
        int w = panel.bounds.width();
        if (w > 0) {
            LayoutMetrics metrics = new LayoutMetrics();
            Services.skinMonitor().computeMetrics(this, skinId, w, innerStyleSheet, metrics);
            scaleX = metrics.scaleX;
            scaleY = metrics.scaleY;
            scaleZ = metrics.scaleZ;
            scaleFactor = metrics.scaleFactor;
            maxWidth = metrics.maxWidth;
        }

        // init runs before any scaling, so the background loads against the unscaled map file and
        // context.
        init();

        if (scaleFactor != 1.0f) {
            innerStyleSheet.scaleAll(scaleFactor);
        }

        // The base map returns here without applyScale, panel resizing or updateBackground;
        // loadWithSheet sets ready for it.
        if (skinId == 0) {
            sInstance = this;
            return true;
        }
        if (w == 0) {
            return true;
        }

        if (scaleX != 1.0f || scaleY != 1.0f) {
            applyScale();
        }

        // The panel's bottom edge takes metrics.maxWidth and its right edge the current keyboard
        // width.
        panel.bounds.bottom = maxWidth;
        panel.bounds.right = Services.display().getKeyboardWidth();

        updateBackground();

        ready = true;

        return true;
    }

    /**
     * Builds the patch loader only when the private PatchCandidates directory exists, and reuses
     * an existing loader on later calls.
     */
    private void loadPatchCandidates() {
        String patchPath = PathManager.getInstance().getPrivateFilesPath("PatchCandidates/");
        if (new File(patchPath).exists()) {
            if (patchCandidates == null) {
                patchCandidates = new PatchLoader();
            }
            patchCandidates.loadPatches();
        }
    }

    public byte getMapIndex() {
        return mapIndex;
    }

    public String getMapFilePath() {
        return mapFilePath;
    }

    public boolean isLoaded() {
        return loaded;
    }

    // concatenates the skin file path for the given id
    private static String joinPathPrefix(String path, byte skinId, boolean isAdvanced) {
        String prefix;
        // Display settings can skip the per-id path entries, except for ids 12 and 13. When no
        // entry is found, the pad or standard array supplies the prefix by index; an id past the
        // array's end leaves the prefix unchanged.
        if (Services.display().skipPathEntries() && skinId != 13 && skinId != 12) {
            prefix = null;
        } else {
            prefix = SkinResources.getPathEntry(skinId, isAdvanced);
        }

        if (TextUtils.isEmpty(prefix)) {
            if (isAdvanced) {
                if (skinId < SkinResources.padSktArray.length) {
                    prefix = SkinResources.padSktArray[skinId];
                }
            } else {
                if (skinId < SkinResources.bdSktArray.length) {
                    prefix = SkinResources.bdSktArray[skinId];
                }
            }
        }

        return path + prefix;
    }

    /**
     * 通过id获得皮肤数据是否存在
     */
    public static boolean skinExists(byte skinId) {
        String path = skinPath(skinId);
        return pathExists(IniLoader.getSourceType(), path);
    }

    /**
     * Source type 0 looks the file up among the app's assets; any other type checks the file
     * system. Both forms add the type-3 extension first.
     */
    public static boolean pathExists(byte srcType, String path) {
        if (srcType == 0) {
            return AssetReader.hasAsset(sContext, SkinResources.appendExt(path, (byte) 3));
        }
        return new File(SkinResources.appendExt(path, (byte) 3)).exists();
    }

    /**
     * Returns false when either path is null; otherwise it is a plain suffix test on the loaded
     * file path.
     */
    public boolean endsWithPath(String path) {
        String filePath = this.mapFilePath;
        return filePath != null && path != null && filePath.endsWith(path);
    }

    /**
     * 通过id获得皮肤地址
     */
    public static String skinPath(byte skinId) {
        return resolvePath(getSourceType(), SkinResources.getPathPrefix(false), skinId);
    }

    /**
     * Maps ids whose files may be missing to base ids; for example 23 becomes 6 and 25 becomes 11.
     * Ids 28 and 36 become 7 when input state 1 or 2 is set and 6 otherwise. Any other id is
     * returned unchanged.
     */
    private static byte remapSkinId(byte id) {
        switch (id) {
            case 17:
            case 23:
            case 32:
            case 34:
                id = 6;
                break;
            case 18:
            case 24:
            case 33:
            case 35:
                id = 7;
                break;
            case 22:
                id = 3;
                break;
            case 25:
                id = 11;
                break;
            case 26:
            case 27:
                id = 8;
                break;
            case 28:
            case 36:
                if (!Services.inputState().hasState((short) 1) && !Services.inputState().hasState((short) 2)) {
                    id = 6;
                    break;
                }
                id = 7;
                break;
            default:
                break;
        }

        return id;
    }

    /**
     * Tries the id as given, then its remapped id when that file is missing. On a large layout, it
     * finally falls back to the non-large path for the last id tried. Example: on a large layout
     * with no file for id 17, id 6 is tried, and if the large file for 6 is also missing, the
     * standard path for 6 is returned without a further check.
     */
    public static String resolvePath(byte srcType, String prefix, byte skinId) {
        boolean large = Services.display().isLargeLayout();
        String path = joinPathPrefix(prefix, skinId, large);

        if (!pathExists(srcType, path)) {
            skinId = remapSkinId(skinId);
            path = joinPathPrefix(prefix, skinId, large);
        }

        return large && !pathExists(srcType, path) ? joinPathPrefix(prefix, skinId, false) : path;
    }

    /**
     * A CSS failure is only a warning, so the key map still loads against whatever cssDoc exists.
     * Any exception during the load marks the skin not ready and reports error 3.
     */
    public final void loadSkin(byte skinId) {
        try {
            ensureCssLoaded();
        } catch (Exception e) {
            String cause = "[css load exception]" + Log.getStackTraceString(e);
            ErrorAnalyzer.addSkinRenderError(3843, cause);
            Services.skinMonitor().reportWarning(1, cause, e);
        }

        String path = null;
        try {
            this.mapIndex = skinId;
            // Keys and the panel parse their style references against the shared CSS document.
            context = cssDoc;

            path = resolvePath(srcLocation, SkinResources.getPathPrefix(srcLocation, false), skinId);
            loadSkinFromPath(skinId, path);

            // Only after the base map parses are its relative sizes handed to the CSS document.
            if (skinId == 0) {
                cssDoc.setRelativeSizes(cssEntries);
            }
        } catch (Exception e) {
            ready = false;
            String cause = "[keymaploader load exception, skinId=" + (int) skinId + ", path=" + path + "]"
                    + Log.getStackTraceString(e);
            ErrorAnalyzer.addSkinRenderError(3843, cause);
            Services.skinMonitor().reportError(3, cause, e);
        }
    }

    @Override
    protected void onParseError(Exception e) {
        super.onParseError(e);
        String cause = "[keymaploader parseIni inner exception, skinId=" + (int) mapIndex + "]"
                + Log.getStackTraceString(e);
        ErrorAnalyzer.addSkinRenderError(3843, cause);
        Services.skinMonitor().reportError(3, cause, e);
    }

    @Override
    protected final void onEnterBlock(int block) {
        switch (block) {
            case DATA:
                dataHolder = new OffsetBox();
                break;
            case CAND:
                candidate = new WidgetNode(mapIndex);
                break;
            case BACKGROUND:
                background = new IconInfo();
                break;
            case DRAWER:
                keyDrawer = new SkinKeyDrawer();
                break;
            case KEY:
                if (keys == null) {
                    if (!Services.skinConfig().hasKeyCountHeader()) {
                        panel.startFrame = (short) keyBlockCount;
                    }
                    keys = new CandidateItem[panel.startFrame + 1];
                }
                if (blockIndex <= panel.startFrame) {
                    keys[blockIndex] = new CandidateItem();
                }
                break;
            case ALTERNATIVE:
                keyTitle = new SkinKeyTitle();
                break;
            case SHAPE:
                layer = new ShapeStyle();
                break;
            case PANEL:
                panel = new AnimationGroup();
                break;
            case CLOSE_STYLE:
                extraLayer = new ExtraLayerType();
                break;
            case STATUS_STYLE:
                statusLayer = new StatusLayerType();
                break;
            case KEY2:
                if (keys2 == null) {
                    if (!Services.skinConfig().hasKeyCountHeader()) {
                        panel.endFrame = (short) key2BlockCount;
                    }
                    keys2 = new CandidateItem[panel.endFrame + 1];
                }
                if (blockIndex <= panel.endFrame) {
                    keys2[blockIndex] = new CandidateItem();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onEntry(int block, int index, int entOffset) {
        switch (block) {
            case CAND:
                candidate.parseEntry(index, entryType, entOffset);
                break;
            case MISC:
                if (index != 151) {
                    break;
                }
                version = readInt(entOffset);
                break;
            case BACKGROUND:
                background.parseEntry(index, entryType, entOffset);
                break;
            case DRAWER:
                keyDrawer.parseEntry(index, entryType, entOffset);
                break;
            case KEY:
                if (blockIndex <= panel.startFrame) {
                    keys[blockIndex].parseEntry(context, index, entryType, entOffset);
                }
                break;
            case ALTERNATIVE:
                if (keyTitle == null) {
                    keyTitle = new SkinKeyTitle();
                }
                keyTitle.parseEntry(index, entryType, entOffset);
                break;
            case SHAPE:
                layer.parseEntry(index, entryType, entOffset);
                break;
            case RELATIVE_SIZE:
                // Needs PANEL entry 40 to have sized cssEntries first. The blockIndex check keeps
                // writes inside its count + 1 slots.
                if (mapIndex == 0 && blockIndex <= cssCount) {
                    int[] dims = readInts(entOffset, 2);
                    if (index == 11) {
                        cssEntries[blockIndex] = new FixedSize(dims[0], dims[1]);
                        break;
                    }
                    cssEntries[blockIndex] = new PercentSize(dims[0], dims[1]);
                }
                break;
            case PANEL:
                if (index == 40) {
                    if (mapIndex == 0) {
                        cssCount = (short) readInt(entOffset);
                        cssEntries = new RelativeSize[cssCount + 1];
                    }
                    break;
                }
                if (index == 99) {
                    if (mapIndex == 0) {
                        maxLevel = (byte) readInt(entOffset);
                        // Clamps the level into -1..9; for example 12 becomes 9 and -5 becomes -1.
                        if (maxLevel > 9) {
                            maxLevel = 9;
                        } else if (maxLevel < -1) {
                            maxLevel = -1;
                        }
                    }
                    break;
                }
                panel.parseAttribute(context, index, entryType, entOffset);
                break;
            case CLOSE_STYLE:
                extraLayer.parseEntry(index, entryType, entOffset);
                break;
            case STATUS_STYLE:
                statusLayer.parseEntry(index, entryType, entOffset);
                break;
            case KEY2:
                if (blockIndex <= panel.endFrame) {
                    keys2[blockIndex].parseEntry(context, index, entryType, entOffset);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns 3 for maps 12 and 13. Other maps return 1, or 2 for map 40, when a style level is
     * active on a map other than 20, or when the keyboard is floating; otherwise 0. drawPanel
     * treats any value above 0 as "use the shared bitmap".
     */
    public final byte getDisplayMode(byte mapIndex) {
        if (mapIndex != 13 && mapIndex != 12) {
            if ((layerLevel > 0 && !isSpecialMap()) || Services.display().isFloating()) {
                return mapIndex == 40 ? (byte) 2 : (byte) 1;
            }
            return 0;
        }
        return 3;
    }

    /**
     * Scales every relative size except slot 0 by this map's x and y factors; it does nothing
     * without a context or size table.
     */
    public final void resizeLayers() {
        if (context != null) {
            RelativeSize[] layers = context.getRelativeSizes();
            if (layers == null) {
                return;
            }
            for (int i = 1; i < layers.length; i++) {
                if (layers[i] != null) {
                    layers[i].resize(scaleX, scaleY);
                }
            }
        }
    }

    /**
     * Wraps the given bitmap in a new Canvas and paints the whole map into it with a fresh Paint,
     * kept in paintCache.
     */
    public final void setLayoutBitmap(Bitmap bitmap, boolean alttext) {
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        paintCache = new Paint();
        drawContents(canvas, paintCache, alttext, null);
    }

    /**
     * Paints back to front: panel, then the title backdrop, then the keys. Map 29 gets only its
     * panel.
     */
    public void drawContents(Canvas canvas, Paint paint, boolean entenglish, FacadeDrawable.FacadeCallback callback) {
        drawPanel(canvas, paint, 0, 0);

        if (mapIndex == 29) {
            return;
        }

        drawKeyMap(canvas, paint);

        drawContentsInternal(canvas, paint, entenglish, callback);
    }

    public final void drawKeyMap(Canvas canvas, Paint paint) {
        drawCandidate(defaultStyle, layerLevel, canvas, paint);
    }

    /**
     * Works only for title mode 0. The cell size is multiplied by the cell count along the
     * orientation and the box grows by padding (left, top, right, bottom). Example: cell 40x30, 5
     * cells, orientation 0, origin (10,20), padding 2 on each side gives (8,18)-(52,172). Styled
     * levels above 1 with flag 65536 draw the style's patch; otherwise the title's CSS group draws
     * it.
     */
    public final void drawCandidate(StyleSet style, byte layerLevel, Canvas canvas, Paint paint) {
        if ((keyTitle != null) && (keyTitle.mode == 0)) {
            int candWidth = keyTitle.cellSize[0];
            int candHeight = keyTitle.cellSize[1];
            if (keyTitle.orientation == 0) {
                candHeight *= keyTitle.cellCount;
            } else {
                candWidth *= keyTitle.cellCount;
            }

            Rect rect = new Rect();

            rect.set(keyTitle.origin[0] - keyTitle.padding[0], keyTitle.origin[1] - keyTitle.padding[1],
                    keyTitle.origin[0] + candWidth + keyTitle.padding[2],
                    keyTitle.origin[1] + candHeight + keyTitle.padding[3]);
            if (layerLevel > 1 && style.hasFlag(65536)) {
                drawStyledRect(style, canvas, paint, rect);
            } else {
                ColorEntry group = cssLoader.getGroup(keyTitle.groupId);
                if (group != null) {
                    group.draw(canvas, paint, rect, FacadeState.NORMAL, layerLevel != 0 ? (byte) 1 : (byte) 0);
                }
            }
        }
    }

    /**
     * Prefers the style's own backdrop patch and falls back to the shared normal patch; the paint
     * colour is set even when neither exists.
     */
    public final void drawStyledRect(StyleSet style, Canvas canvas, Paint paint, Rect rect) {
        paint.setColor(style.backdropColor);
        if (style.backdropPatch != null) {
            style.backdropPatch.setPaint(paint);
            style.backdropPatch.draw(canvas, rect);
        } else if (KeyMapSkin.normalNinePatch != null) {
            KeyMapSkin.normalNinePatch.setPaint(paint);
            KeyMapSkin.normalNinePatch.draw(canvas, rect);
        }
    }

    public final void drawKeysWith(StyleSet style, byte layerLevel, Canvas canvas, Paint paint, boolean entenglish,
                                   boolean skipInvisible, boolean keyboardRight) {
        drawKeysAll(style, layerLevel, canvas, paint, entenglish, skipInvisible, keyboardRight, null);
    }

    private void drawContentsInternal(Canvas canvas, Paint paint, boolean entenglish,
                                      FacadeDrawable.FacadeCallback callback) {
        drawKeysAll(defaultStyle, layerLevel, canvas, paint, entenglish, false, false, callback);
    }

    /**
     * Draws keys 1..startFrame, starting from full alpha. It skips missing keys, hidden keys
     * unless skipInvisible is set, keys the callback disables, and keys outside the keyboard span
     * and panel height. Special rendering draws each key through drawCandidateKeyFor; otherwise
     * the key draws itself and a custom-icon key also draws its label.
     */
    public final void drawKeysAll(StyleSet style, byte layerLevel, Canvas canvas, Paint paint, boolean entenglish,
                                  boolean skipInvisible, boolean paintOfFlowerKey,
                                  FacadeDrawable.FacadeCallback callback) {
        paint.setAlpha(255);

        // side keys's bitmap use the original skin which it belong to.
        boolean specialRender = useSpecialRender(layerLevel, style);

        Rect tempRect = new Rect();
        final int left = Services.display().getKeyboardLeft();
        final int right = Services.display().getKeyboardRight();
        boolean isSymbolicKey = false;

        for (int timerId = 1; timerId <= panel.startFrame; timerId++) {
            if (keys == null || timerId >= keys.length || keys[timerId] == null) {
                continue;
            }
            if (keys[timerId].isHidden() && !skipInvisible) {
                continue;
            }
            if ((callback != null) && !callback.isItemEnabled(timerId)) {
                continue;
            }
            if (!keys[timerId].bounds.intersects(left, 0, right, panel.bounds.height())) {
                continue;
            }

            // Only with entenglish set are lowercase letters and the apostrophe marked. The flag
            // is then passed on as the italic or symbolic argument, which makes
            // drawCandidateKeyFor stop after the backdrop.
            if (entenglish) {
                isSymbolicKey = (keys[timerId].mainCode >= 'a' && keys[timerId].mainCode <= 'z')
                        || keys[timerId].mainCode == '\'';
            }

            if (specialRender) {
                drawCandidateKeyFor(style, canvas, paint, false, 0, tempRect, isSymbolicKey, keys[timerId], 0, 0);
            } else {
                FacadeState state = callback == null ? keys[timerId].getFacadeState()
                        : callback.getFacadeState(keys[timerId]);

                keys[timerId].draw(layerLevel, canvas, paint, state, 0, tempRect, isSymbolicKey);

                if (keys[timerId].hasCustomIcon(false)) {
                    keys[timerId].drawLabel(style, canvas, paint, getKeyColor(style, layerLevel, paintOfFlowerKey),
                            false, mapIndex, paintOfFlowerKey);
                }
            }
        }
    }

    /**
     * Styled levels above 1 with flag 1 use the style's key colour, converted for night mode
     * unless a flower key is being painted. Otherwise the candidate's alt group supplies its
     * normal colour. Any exception on the way leaves the result at 0.
     */
    public final int getKeyColor(StyleSet keyMapStyle, byte layerLevel, boolean paintOfFLowerKey) {
        int color = 0;
        try {
            if (layerLevel > 1 && keyMapStyle.hasFlag(1)) {
                int keyColor = keyMapStyle.keyColor;
                color = Services.display().isNightMode() && !paintOfFLowerKey
                        ? GraphicsLibrary.changeToNightMode(keyColor) : keyColor;
            } else {
                short groupId = candidate.style.getEventBinder().altGroup;
                ColorEntry entry = cssLoader.getGroup(groupId);
                if (entry != null) {
                    color = entry.normalColor;
                }
            }
        } catch (Exception e) {
        }

        return color;
    }

    /**
     * Modes above 0 blit the shared panel bitmap. Mode 0 paints the panel's resolved entry into
     * its bounds, shifted by dx and dy.
     */
    public void drawPanel(Canvas canvas, Paint paint, int dx, int dy) {
        byte mode = getDisplayMode(mapIndex);
        if (mode > 0) {
            drawPanelBitmap(canvas, paint, dx, dy, mode);
        } else {
            ColorEntry entry = panel.startAnimation == null ? null : panel.startAnimation.resolve();
            if (entry != null) {
                if (cachedRect == null) {
                    cachedRect = new Rect();
                }
                cachedRect.set(panel.bounds);
                cachedRect.offset(dx, dy);
                entry.draw(canvas, paint, cachedRect, FacadeState.NORMAL, (byte) 0);
            }
        }
    }

    /**
     * 使用全局defaultStyle数据，设置基础按键
     *
     * @return 是否使用了默认组，使用默认的背景
     */
    public static final boolean drawBackdrop(Canvas canvas, Paint paint, Rect rect, boolean entenglish,
                                             ColorEntry entry) {
        return drawBackdropFor(defaultStyle, canvas, paint, rect, entenglish, entry);
    }

    /**
     * Proceeds only for backdrop mode 1, or mode 0 with a non-null entry. The true result reports
     * that condition even when the needed nine-patch is still null. entenglish picks the pressed
     * patch and colour instead of the key patch and normal colour.
     */
    public static final boolean drawBackdropFor(StyleSet keyMapStyle, Canvas canvas, Paint paint, Rect rect,
                                                boolean entenglish, ColorEntry entry) {
        if (keyMapStyle.backdropMode != 1 && (keyMapStyle.backdropMode != 0 || entry == null)) {
            return false;
        }
        if (entenglish) {
            if (KeyMapSkin.pressedNinePatch != null) {
                paint.setColor(keyMapStyle.pressedColor);
                KeyMapSkin.pressedNinePatch.setPaint(paint);
                KeyMapSkin.pressedNinePatch.draw(canvas, rect);
            }
        } else if (KeyMapSkin.keyNinePatch != null) {
            paint.setColor(keyMapStyle.normalColor);
            KeyMapSkin.keyNinePatch.setPaint(paint);
            KeyMapSkin.keyNinePatch.draw(canvas, rect);
        }

        return true;
    }

    /**
     * Uses the same mode test as drawBackdropFor, but draws only when the style carries flag
     * 4194304.
     */
    public static final boolean drawPressedBackdrop(StyleSet keyMapStyle, Canvas canvas, Paint paint, Rect rect,
                                                    ColorEntry entry) {
        if (keyMapStyle.backdropMode != 1 && (keyMapStyle.backdropMode != 0 || entry == null)) {
            return false;
        }
        if ((KeyMapSkin.pressedNinePatch != null) && keyMapStyle.hasFlag(4194304)) {
            paint.setColor(keyMapStyle.pressedBackdropColor);
            KeyMapSkin.pressedNinePatch.setPaint(paint);
            KeyMapSkin.pressedNinePatch.draw(canvas, rect);
        }

        return true;
    }

    /**
     * entry must be non-null. The pressed or normal look is drawn only when the entry has an image
     * or colour for that state and a style is given, with the style's patch preferred over the
     * shared one. The colour filter is cleared at the end because applyColorFilter may have set
     * one.
     */
    public static final void drawFacadeBackdrop(StyleSet keyMapStyle, Canvas canvas, Paint paint, Rect rect,
                                                ColorEntry entry, boolean enableEntry) {
        applyColorFilter(keyMapStyle, canvas, paint, entry, enableEntry);
        if (enableEntry) {
            if (entry.pressedImage != null || entry.pressedColor != 0) {
                if (keyMapStyle != null) {
                    paint.setColor(keyMapStyle.pressedColor);
                    if (keyMapStyle.backdropPatch != null) {
                        keyMapStyle.backdropPatch.setPaint(paint);
                        keyMapStyle.backdropPatch.draw(canvas, rect);
                    } else if (KeyMapSkin.pressedNinePatch != null) {
                        KeyMapSkin.pressedNinePatch.setPaint(paint);
                        KeyMapSkin.pressedNinePatch.draw(canvas, rect);
                    }
                }
            }
        } else {
            if ((entry.normalImage != null) || (entry.normalColor != 0)) {
                if (keyMapStyle != null) {
                    paint.setColor(keyMapStyle.normalColor);
                    if (keyMapStyle.backdropPatch != null) {
                        keyMapStyle.backdropPatch.setPaint(paint);
                        keyMapStyle.backdropPatch.draw(canvas, rect);
                    } else if (KeyMapSkin.normalNinePatch != null) {
                        KeyMapSkin.normalNinePatch.setPaint(paint);
                        KeyMapSkin.normalNinePatch.draw(canvas, rect);
                    }
                }
            }
        }
        paint.setColorFilter(null);
    }

    /**
     * 使用全局defaultStyle数据，设置面部按键
     */
    public static final void drawFacadeBackdropDefault(Canvas canvas, Paint paint, Rect rect, ColorEntry entry,
                                                       boolean enableEntry) {
        drawBackdropFacade(defaultStyle, canvas, paint, rect, entry, enableEntry);
    }

    /**
     * Same state checks as drawFacadeBackdrop, but always draws the shared nine-patches. The style
     * only supplies the colour, so a null style draws with the paint's current colour.
     */
    public static final void drawBackdropFacade(StyleSet keyMapStyle, Canvas canvas, Paint paint, Rect rect,
                                                ColorEntry entry, boolean enableEntry) {
        applyColorFilter(keyMapStyle, canvas, paint, entry, enableEntry);
        if (enableEntry) {
            if (entry.pressedImage != null || entry.pressedColor != 0) {
                if (keyMapStyle != null) {
                    paint.setColor(keyMapStyle.pressedColor);
                }
                if (KeyMapSkin.pressedNinePatch != null) {
                    KeyMapSkin.pressedNinePatch.setPaint(paint);
                    KeyMapSkin.pressedNinePatch.draw(canvas, rect);
                }
            }
        } else {
            if ((entry.normalImage != null) || (entry.normalColor != 0)) {
                if (keyMapStyle != null) {
                    paint.setColor(keyMapStyle.normalColor);
                }
                if (KeyMapSkin.normalNinePatch != null) {
                    KeyMapSkin.normalNinePatch.setPaint(paint);
                    KeyMapSkin.normalNinePatch.draw(canvas, rect);
                }
            }
        }
        paint.setColorFilter(null);
    }

    /**
     * Sets the style's pressed or normal filter only for a hardware canvas below API 23, and only
     * when the entry has something to show in that state.
     */
    private static final void applyColorFilter(StyleSet keyMapStyle, Canvas canvas, Paint paint, ColorEntry entry,
                                               boolean enableEntry) {
        // hardware canvas on older systems needs a color filter for the backdrop
        if (canvas.isHardwareAccelerated() && Build.VERSION.SDK_INT < 23) {
            if (enableEntry) {
                if ((entry.pressedImage != null || entry.pressedColor != 0) && keyMapStyle != null) {
                    paint.setColorFilter(keyMapStyle.getPressedFilter());
                }
            } else {
                if ((entry.normalImage != null || entry.normalColor != 0) && keyMapStyle != null) {
                    paint.setColorFilter(keyMapStyle.getNormalFilter());
                }
            }
        }
    }

    /**
     * Lays out up to five codes in one key: lowercase letters above and below the centre, a main
     * label, symbol or arrow in the middle, and option codes at the sides. It returns true when
     * there is nothing to paint (no key and no appearance) or when the main code classifies as -5,
     * so drawCandidateKeyFor then draws the key's icon. It returns false after painting. The
     * caller's rect is shrunk in place.
     */
    public static final boolean drawKeyLabel(Canvas canvas, Paint paint, Rect rect, CandidateItem key,
                                             ItemRef appearance) {
        if (key == null && appearance == null) {
            return true;
        }

        boolean normalKey = key != null;
        /* Calculate the region */
        int lowerKey = 0, upperKey = 0, optionKey = 0, optionKey2 = 0, mainKey;
        if (!normalKey) {
            mainKey = appearance.code;
        } else {
            mainKey = key.mainCode;
            // Codes repeating an earlier one are dropped. Example: main 'a', lower 'a' and upper
            // 'A' leave lower at 0 and upper as 'A'.
            lowerKey = key.lowerCode == key.mainCode ? 0 : key.lowerCode;
            upperKey = (key.upperCode != key.mainCode && key.upperCode != key.lowerCode) ? key.upperCode : 0;
            optionKey = (key.optionCode != key.mainCode && key.optionCode != key.lowerCode
                    && key.optionCode != key.upperCode) ? key.optionCode : 0;
            optionKey2 = (key.optionCode2 != key.mainCode && key.optionCode2 != key.lowerCode
                    && key.optionCode2 != key.upperCode) ? key.optionCode2 : 0;
        }

        rect.left += 2;
        rect.right -= 2;
        rect.top += 2;
        rect.bottom -= 2;

        // Sizes derive from the smaller of twice the key width and its height. Example: width 60,
        // height 80 gives 80, so medium 35, small 17 and font 26. Small never goes below 8.
        int avail = !normalKey ? rect.height() : Math.min(key.getWidth() * 2, key.getHeight());
        mediumFontSize = avail * 7 / 16;
        smallFontSize = mediumFontSize >> 1;
        if (smallFontSize < 8) {
            smallFontSize = 8;
        }

        fontSize = avail / 3;
        int textSize = fontSize;
        paint.setTextSize(textSize);

        boolean customIcon = normalKey && key.hasCustomIcon(true);

        int topCount;
        boolean lowerPainted;
        boolean upperPainted;

        // Lower key
        if (lowerKey >= 'a' && lowerKey <= 'z') {
            // Under input state 1 or 2 the letter is drawn upper case by subtracting 32.
            canvas.drawText(String.valueOf((char) (Services.inputState().hasState((short) 1)
                            || Services.inputState().hasState((short) 2) ? lowerKey - 32 : lowerKey)),
                    rect.centerX(), rect.centerY() - (textSize >> 1), paint);
            topCount = 1;
            lowerKey = 0;
            lowerPainted = true;
        } else {
            topCount = 0;
            lowerPainted = false;
        }

        // Upper case
        if (upperKey >= 'a' && upperKey <= 'z') {
            topCount++;
            canvas.drawText(String.valueOf((char) (Services.inputState().hasState((short) 1)
                            || Services.inputState().hasState((short) 2) ? upperKey - 32 : upperKey)),
                    rect.centerX(), rect.centerY() + textSize + (textSize >> 1) - (UiMetrics.textPadding << 1),
                    paint);
            upperKey = 0;
            upperPainted = true;
        } else {
            upperPainted = false;
        }

        // With no letter above or below, the main text grows by 2 pixels.
        int mainSize;
        if (topCount == 0) {
            mainSize = textSize + 2;
            paint.setTextSize(mainSize);
        } else {
            mainSize = textSize;
        }

        // Option letters wrap the main letter. Example: option 'b', main 'a' and option2 'c' give
        // "bac", upper-cased under input state 1 or 2.
        String text = "";
        if (optionKey >= 'a' && optionKey <= 'z') {
            topCount++;
            text = "" + (char) optionKey;
        }
        if (mainKey >= 'a' && mainKey <= 'z') {
            text = text + (char) mainKey;
        }
        if (optionKey2 >= 'a' && optionKey2 <= 'z') {
            topCount++;
            text = text + (char) optionKey2;
        }

        if (text.length() > 0
                && (Services.inputState().hasState((short) 1) || Services.inputState().hasState((short) 2))) {
            text = text.toUpperCase(Locale.US);
        }

        // When nothing is painted above or below and no option letter exists, the main text takes
        // the medium size.
        if (topCount == 0) {
            mainSize = mediumFontSize;
            textSize = mainSize;
        }

        Bitmap symbol = null;
        Bitmap overlay = null;
        int iconIndex = 0;
        int arrowDir = -1;
        int iconWidth = 0;
        int mainState = 0;

        /* If main key, paint here! */
        if (mainKey != 0) {
            // classifyChar splits the code: -1 lowercase, -2 digit, -3 other BMP character, -4
            // label code, -5 nothing drawn here, and positive values for icon states.
            mainState = classifyChar(mainKey);
            switch (mainState) {
                case -5:
                    return true;
                case -4:
                case -3:
                case -2:
                    // The apostrophe and asterisk show labels 80 and 89 when three font widths fit
                    // inside the key; otherwise they show the character itself.
                    if (mainKey == 39) {
                        if (fontSize * 3 < rect.width()) {
                            text = labelStrings[80];
                            textSize = fontSize;
                            mainSize = textSize - 1;
                        } else {
                            text = String.valueOf((char) mainKey);
                        }
                        break;
                    }
                    if (mainKey == 42) {
                        if (fontSize * 3 < rect.width()) {
                            text = labelStrings[89];
                            textSize = fontSize;
                            mainSize = textSize - 1;
                        } else {
                            text = String.valueOf((char) mainKey);
                        }
                        break;
                    }
                    // Label codes take their text from the key or appearance and use the small
                    // font when it runs past 3 characters. Digits use the medium font.
                    if (mainState == -4) {
                        if (normalKey) {
                            text = key.getLabel(2);
                        } else if (appearance.getLabel() != null) {
                            text = appearance.getLabel();
                        }
                        textSize = text.length() > 3 ? smallFontSize : fontSize;
                    } else {
                        text = String.valueOf((char) mainKey);
                        textSize = mainState == -2 ? mediumFontSize : fontSize;
                    }
                    // Printable ASCII option codes are joined directly onto the main text; wider
                    // characters are drawn in the corners further down.
                    if (optionKey > 32 && optionKey <= 127) {
                        text = String.valueOf((char) optionKey) + text;
                    }
                    if (optionKey2 > 32 && optionKey2 <= 127) {
                        text = text + String.valueOf((char) optionKey2);
                    }
                    mainSize = textSize;
                    break;
                default:
                    // Positive states map to an icon index. 48..51 become an arrow, any other
                    // index of 0 or more picks a label string, and negative indexes pick a bitmap.
                    if (mainState <= 0) {
                        break;
                    }
                    if (customIcon) {
                        iconIndex = -15;
                    } else {
                        iconIndex = mapKeyIcon(mainState);
                    }
                    if (iconIndex >= 48 && iconIndex <= 51) {
                        // drawn later as an arrow
                        textSize = mediumFontSize;
                        iconWidth = textSize >> 1;
                        mainSize = textSize;
                        text = null;
                        arrowDir = iconIndex - 48;
                        break;
                    }
                    if (iconIndex >= 0) {
                        text = labelStrings[iconIndex];
                        // Labels 84..89 use the base font, with 89 one pixel smaller and the
                        // others one larger.
                        if (iconIndex > 83 && iconIndex <= 89) {
                            textSize = fontSize;
                            if (iconIndex == 89) {
                                mainSize = textSize - 1;
                            } else {
                                mainSize = textSize + 1;
                            }
                            break;
                        }
                        // A multi-character label that would overflow is shrunk in proportion and
                        // capped at the small size. Example: width 50, padding 4, measured 92 and
                        // font 26 give 46 / 92 * 26 = 13, so min(17, 13) = 13.
                        if (text.length() > 1) {
                            paint.setTextSize(fontSize);
                            iconWidth = (int) paint.measureText(text);
                            if (UiMetrics.textPadding + iconWidth > rect.width()) {
                                if (iconWidth != 0) {
                                    float prop = (float) (rect.width() - UiMetrics.textPadding) / iconWidth
                                            * fontSize;
                                    textSize = (int) Math.min(smallFontSize, prop);
                                } else {
                                    textSize = smallFontSize;
                                }
                            } else {
                                textSize = fontSize;
                            }
                        } else {
                            textSize = fontSize;
                        }
                        mainSize = textSize;
                        break;
                    }
                    // bitmap based appearance
                    int overlayIndex;
                    // Index -14 draws bitmap 13 as an overlay and takes its symbol from -12.
                    // Bitmap slots are -1 - index, so -12 reads slot 11 and a custom icon's -15
                    // reads slot 14.
                    if (iconIndex != -14) {
                        overlayIndex = 0;
                    } else {
                        overlayIndex = 13;
                        iconIndex = -12;
                    }
                    if (overlayIndex > 0) {
                        iconBitmaps[overlayIndex].getHeight();
                        overlay = iconBitmaps[overlayIndex];
                    }
                    int symbolIndex = -1 - iconIndex;
                    textSize = iconBitmaps[symbolIndex].getHeight();
                    symbol = iconBitmaps[symbolIndex];
                    iconIndex = 0;
                    break;
            }
        }

        /* Paint the lower key label */
        int lowerState = classifyChar(lowerKey);
        // Digits, other characters and positive states get a lower label; label codes (-4) do not.
        if ((lowerState <= -2 && lowerState > -4) || lowerState > 0) {
            String iText;
            // Arrow icons are painted at once above the main text. Labels outside labelStrings are
            // skipped.
            if (lowerState > 0) {
                iconIndex = mapKeyIcon(lowerState);
                if (iconIndex >= 48 && iconIndex <= 51) {
                    int y = rect.centerY() - (textSize >> 1) - (smallFontSize >> 1);
                    drawArrow(canvas, paint, rect.centerX(), y, smallFontSize, iconIndex - 48);
                    iText = null;
                    lowerPainted = true;
                } else if (iconIndex >= 0 && iconIndex < labelStrings.length) {
                    iText = labelStrings[iconIndex];
                } else {
                    iText = null;
                }
            } else {
                iText = String.valueOf((char) lowerKey);
            }

            if (iText != null && iText.length() > 0) {
                int y = rect.centerY() - (textSize >> 1) + rect.top + smallFontSize >> 1;
                if (iText.length() > 1) {
                    iconWidth = (int) paint.measureText(iText);
                    if ((UiMetrics.textPadding << 1) + iconWidth >= rect.width()) {
                        paint.setTextSize(smallFontSize - UiMetrics.textPadding - 1);
                    } else {
                        paint.setTextSize(smallFontSize);
                    }
                } else {
                    paint.setTextSize(smallFontSize);
                }
                canvas.drawText(iText, rect.centerX(), y, paint);
                lowerPainted = true;
            }
        }

        /* Paint the upper key label */
        int upperState = classifyChar(upperKey);
        // The upper label follows the same rules as the lower one, placed below the main text.
        if ((upperState <= -2 && upperState > -4) || upperState > 0) {
            String iText;
            if (upperState > 0) {
                iconIndex = mapKeyIcon(upperState);
                if (iconIndex >= 48 && iconIndex <= 51) {
                    int y = rect.centerY() + (textSize >> 1) + (smallFontSize >> 1);
                    drawArrow(canvas, paint, rect.centerX(), y, smallFontSize, iconIndex - 48);
                    iText = null;
                    upperPainted = true;
                } else if (iconIndex >= 0 && iconIndex < labelStrings.length) {
                    iText = labelStrings[iconIndex];
                } else {
                    iText = null;
                }
            } else {
                iText = String.valueOf((char) upperKey);
            }

            if (iText != null && iText.length() > 0) {
                int top = rect.centerY() + (textSize >> 1);
                // The label is centred in the space between the main text's lower edge and the
                // rect bottom, then moved down by its size minus the padding.
                int y = top + (rect.bottom - top - smallFontSize >> 1) + smallFontSize - UiMetrics.textPadding;
                if (iText.length() > 1) {
                    iconWidth = (int) paint.measureText(iText);
                    if ((UiMetrics.textPadding << 1) + iconWidth >= rect.width()) {
                        paint.setTextSize(smallFontSize - UiMetrics.textPadding - 1);
                    } else {
                        paint.setTextSize(smallFontSize);
                    }
                } else {
                    paint.setTextSize(smallFontSize);
                }
                canvas.drawText(iText, rect.centerX(), y, paint);
                upperPainted = true;
            }
        }

        // Adjust the mainKey offset
        int centerY = rect.centerY();
        // With a key count header and only one side label painted, the main text moves toward the
        // empty side. Example: rect 2..78, centre 40 and text size 26 with only a lower label give
        // top 27, d 51 and centre 27 + 15 = 42.
        if (Services.skinConfig().hasKeyCountHeader()) {
            if (!upperPainted && lowerPainted) {
                int top = rect.centerY() - (textSize >> 1);
                double d = rect.bottom - top;
                centerY = top + (int) (d * 0.3);
            } else if (upperPainted && !lowerPainted) {
                int bottom = rect.centerY() + (textSize >> 1);
                double d = bottom - rect.top;
                centerY = rect.top + (int) (d * 0.7);
            }
        }

        // The baseline sits half the main size below centreY. iconWidth becomes half the text
        // width, so the corner arrows can be placed beside it. Under input state 3, index 24 is
        // underlined only for this call.
        if (text != null && text.length() > 0) {
            int y = (mainSize >> 1) + centerY;
            paint.setTextSize(mainSize);
            iconWidth = (int) paint.measureText(text) >> 1;
            if (iconIndex == 24 && Services.inputState().hasState((short) 3)) {
                paint.setUnderlineText(true);
            }
            canvas.drawText(text, rect.centerX(), y - UiMetrics.textPadding, paint);
            if (iconIndex == 24 && Services.inputState().hasState((short) 3)) {
                paint.setUnderlineText(false);
            }
        }

        /* Paint symbol icon */
        if (overlay != null) {
            // Overlay and symbol share the same top, half the icon height above centreY.
            canvas.drawBitmap(overlay, rect.centerX() - (overlay.getWidth() >> 1), centerY - (textSize >> 1), paint);
        }
        if (symbol != null) {
            int top = centerY - (textSize >> 1);
            if (customIcon) {
                drawArrowBitmap(canvas, paint, symbol, rect.centerX(), top, lowerPainted);
            } else {
                canvas.drawBitmap(symbol, rect.centerX() - (symbol.getWidth() >> 1), top, paint);
            }
        }
        if (arrowDir != -1) {
            drawArrow(canvas, paint, rect.centerX(), rect.centerY(), textSize, arrowDir);
        }

        // Corner characters and arrows draw at alpha 136; the caller's alpha is restored
        // afterward.
        int tempAlpha = paint.getAlpha();
        paint.setAlpha(136);

        if (mainState == -2 || mainState == -3 || mainState == -4) {
            paint.setTextSize(smallFontSize);
            int y = (smallFontSize >> 1) + centerY - UiMetrics.textPadding;

            // Non-ASCII BMP option characters go to the left and right corners. They are then
            // zeroed, so the arrow pass below skips them.
            if (optionKey > 127 && optionKey <= 0xFFFF) {
                canvas.drawText(String.valueOf((char) optionKey), rect.left + (smallFontSize >> 1), y, paint);
                optionKey = 0;
            }
            if (optionKey2 > 127 && optionKey2 <= 0xFFFF) {
                canvas.drawText(String.valueOf((char) optionKey2), rect.right - (smallFontSize >> 1), y, paint);
                optionKey2 = 0;
            }
        }

        // Left corner key
        int optionState = classifyChar(optionKey);
        // Corner arrows appear only for option codes whose state maps to 48..51, and never on
        // custom-icon keys.
        if (optionState > 0) {
            int optionIcon = mapKeyIcon(optionState);
            if (optionIcon >= 48 && optionIcon <= 51 && !customIcon) {
                drawArrow(canvas, paint, rect.centerX() - iconWidth + rect.left >> 1, centerY, smallFontSize,
                        optionIcon - 48);
            }
        }
        // Right corner key
        int option2State = classifyChar(optionKey2);
        if (option2State > 0) {
            int optionIcon = mapKeyIcon(option2State);
            if (optionIcon >= 48 && optionIcon <= 51 && !customIcon) {
                drawArrow(canvas, paint, rect.centerX() + iconWidth + rect.right >> 1, centerY, smallFontSize,
                        optionIcon - 48);
            }
        }

        paint.setAlpha(tempAlpha);

        return false;
    }

    /**
     * Draws cached icon 32 at alpha 204, centred on top, then the key's own bitmap below it after
     * a gap of twice the density. In landscape with a lower label, both move down by 0.9 x
     * density, truncated. Example: density 3 gives a 2-pixel shift and a 6 - 2 = 4-pixel gap.
     */
    private static void drawArrowBitmap(Canvas canvas, Paint paint, Bitmap ikey, int centerX, int top,
                                        boolean lowerPainted) {
        Bitmap icon = getIcon((byte) 32);
        int iw = icon.getWidth();
        int ih = icon.getHeight();

        float factor = Services.display().getDensity();
        int plus;
        if (!Services.display().isPortrait() && lowerPainted) {
            plus = (int) (factor * 0.9);
        } else {
            plus = 0;
        }

        int x = centerX - (iw >> 1);
        int y = top - (ih >> 1) + plus;

        int tempAlpha = paint.getAlpha();
        paint.setAlpha(204);
        canvas.drawBitmap(icon, x, y, paint);
        paint.setAlpha(tempAlpha);

        canvas.drawBitmap(ikey, centerX - (ikey.getWidth() >> 1), y + ih + ((int) (factor * 2.0f) - plus), paint);
    }

    /**
     * Returns 0 until loadStyleResources has filled icon slot 3.
     */
    public static final int getIconHeight() {
        if (iconBitmaps != null && iconBitmaps[3] != null) {
            return iconBitmaps[3].getHeight();
        }
        return 0;
    }

    /**
     * Builds a filled triangle centred on (x, y). h is about 5/16 of the font size and w is a
     * quarter of it. Example: font 34 gives half 17, h = 85 >> 3 = 10 and w = 8. Font sizes under
     * 4 give zero and draw nothing. Direction 1 points down, 2 left, 3 right, and anything else
     * up.
     */
    private static final void drawArrow(Canvas canvas, Paint paint, int x, int y, int fontSize, int direction) {
        int half = fontSize >> 1;
        int h = half * 5 >> 3;
        int w = half >> 1;

        // Nothing to draw...
        if ((h == 0) || (w == 0)) {
            return;
        }

        Path p = new Path();
        switch (direction) {
            case 1: /* down */
                p.moveTo(x, y + w);
                p.lineTo(x - h, y - w);
                p.lineTo(x + h, y - w);
                break;
            case 2: /* left */
                p.moveTo(x - w, y);
                p.lineTo(x + w, y - h);
                p.lineTo(x + w, y + h);
                break;
            case 3: /* right */
                p.moveTo(x + w, y);
                p.lineTo(x - w, y - h);
                p.lineTo(x - w, y + h);
                break;
            default: /* up */
                p.moveTo(x, y - w);
                p.lineTo(x - h, y + w);
                p.lineTo(x + h, y + w);
                break;
        }
        p.close();
        canvas.drawPath(p, paint);
    }

    /**
     * Turns a positive state into a label index, an arrow (48..51) or a negative bitmap id,
     * choosing some results by language, input mode or input state. Unlisted states below 256 give
     * state - 1. Larger ones, which come from the 0x100-tagged class, give their low nibble + 83;
     * for example 0x105 gives 88.
     */
    private static final int mapKeyIcon(int state) {
        byte language = Services.inputState().getLanguage();
        byte inputMode = Services.inputState().getInputMode();
        switch (state) {
            case 3:
                if (inputMode == 1) {
                    if (language == 5) {
                        return 96;
                    }
                    return 2;
                }
                if (language == 5) {
                    return 97;
                }
                return 83;
            case 7:
                return -10;
            case 8:
                return -9;
            case 9:
                return -14;
            case 10:
            case 11:
                if (!Services.inputState().hasState((short) 2) && !Services.inputState().hasState((short) 14)) {
                    if (Services.inputState().hasState((short) 1)) {
                        return -6;
                    }
                    return -5;
                }
                return -7;
            case 22:
                return -11;
            case 23:
                return -12;
            case 24:
                switch (language) {
                    case 3:
                        return 93;
                    case 4:
                        return 94;
                    case 5:
                        return 95;
                    default:
                        return 23;
                }
            case 26:
                if (Services.inputState().hasState((short) 5)) {
                    return 82;
                }
                return state - 1;
            case 27:
                if (Services.inputState().hasState((short) 6)) {
                    return -8;
                }
                return -13;
            case 31:
                return -4;
            case 36:
                return -3;
            case 38:
                return -2;
            case 39:
                if (Services.inputState().hasState((short) 11)) {
                    return 91;
                }
                if (Services.inputState().hasState((short) 27)) {
                    return 90;
                }
                if (Services.inputState().hasState((short) 21)) {
                    return 67;
                }
                if (Services.inputState().hasState((short) 23)) {
                    return 81;
                }
                return -1;
            case 72:
            case 79:
                if (Services.inputState().hasState((short) 32)) {
                    return 98;
                }
                return -16;
            case 73:
                return -17;
            case 91:
                if (!Services.inputState().hasState((short) 38) && !Services.inputState().hasState((short) 52)) {
                    return 99;
                }
                return 5;
            default:
                if (state < 256) {
                    return state - 1;
                }
                return (state & 0xF) + 83;
        }
    }

    public static final boolean drawCandidateKey(Canvas canvas, Paint paint, boolean entenglish, int dx, Rect rect,
                                                 boolean italic, CandidateItem key, int type, int color) {
        return drawCandidateKeyFor(defaultStyle, canvas, paint, entenglish, dx, rect, italic, key, type, color);
    }

    /**
     * A key whose codes are all 0 returns false. Main code 983095 counts as drawn but paints
     * nothing. The backdrop is drawn at the key bounds shifted by dx, and the italic flag stops
     * there. Type 3 uses the given colour. Otherwise the colour comes from the style or the key's
     * group, and type 4 scales alpha by 0.53, so 255 becomes 135.
     */
    public static final boolean drawCandidateKeyFor(StyleSet keyMapStyle, Canvas canvas, Paint paint,
                                                    boolean entenglish, int dx, Rect rect, boolean italic,
                                                    CandidateItem key, int type, int color) {
        if ((key.mainCode | key.lowerCode | key.upperCode | key.optionCode | key.optionCode2) == 0) {
            return false; // A completely blank key will be removed.
        }
        if (key.mainCode == 983095) {
            return true;
        }

        rect.set(key.bounds);
        rect.left += dx;
        rect.right += dx;

        ColorEntry group = key.facade == null ? null : key.facade.resolve();
        if (group != null) {
            drawFacadeBackdrop(keyMapStyle, canvas, paint, rect, group, entenglish);
        }

        if (italic) {
            return true;
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        if (type == 3) {
            paint.setColor(color);
        } else {
            // Without a loaded style (level 0, the skin's own) the key's style gives the colour.
            if (keyMapStyle == null) {
                paint.setColor(group != null ? group.textColor : 0);
            } else if (entenglish) {
                paint.setColor(keyMapStyle.pressedTextColor);
            } else {
                paint.setColor(keyMapStyle.textColor);
            }
            int alpha = paint.getAlpha();
            if (type == 4) {
                paint.setAlpha((int) (alpha * 0.53));
            } else {
                paint.setAlpha(alpha);
            }
        }
        // The icon is drawn only when drawKeyLabel returned true and the first icon has a non-zero
        // id. layoutIcon rewrites rect from the key, so dx is added again before drawing at full
        // alpha.
        if (drawKeyLabel(canvas, paint, rect, key, null) && key.icons != null && key.icons[0] != null
                && key.icons[0].getId() != 0) {
            ColorEntry icon = key.icons[0].resolve();
            if (icon != null) {
                key.layoutIcon(rect, entenglish ? FacadeState.PRESSED : FacadeState.NORMAL, icon,
                        key.iconStyles[0]);

                if (rect.width() > 0) {
                    rect.left += dx;
                    rect.right += dx;
                    paint.setAlpha(255);

                    icon.drawIcon(canvas, paint, rect, entenglish, true);
                }
            }
        }
        return true;
    }

    /**
     * Runs once. It keeps the dot's pixels and builds a nine-patch chunk from the centre range
     * half..half+1 in both axes, so only the middle stretches.
     */
    public static final void loadDotResources() {
        if (dotPixels == null) {
            Bitmap dot = BitmapFactory.decodeResource(sContext.getResources(), R.drawable.scroll);
            dotSize = (byte) dot.getWidth();
            dotPixels = new int[dotSize * dotSize];
            dot.getPixels(dotPixels, 0, dotSize, 0, 0, dotSize, dotSize);
            int half = dotSize >> 1;
            dotChunk = Cache.createChunk(half, half + 1, half, half + 1, dotSize, dotSize);
        }
    }

    public static float getScale() {
        return getScaleFor(false);
    }

    /**
     * Floating and one-handed modes cap the density at the length scale times their percentage.
     * Example: density 3, length scale 2.5 and floating 80 give min(3, 2.0) = 2.0 before scaleFor
     * adjusts it.
     */
    public static float getScaleFor(boolean pad) {
        float scale = Services.display().getDensity();
        float lenScale = Services.display().getLengthScale();

        if (Services.display().isFloating()) {
            return ImagePathUtil.scaleFor(Math.min(scale,
                    lenScale * Services.display().getFloatingScale() / 100f), pad);
        }
        if (Services.display().isOneHanded()) {
            return ImagePathUtil.scaleFor(Math.min(scale,
                    lenScale * Services.display().getOneHandedScale() / 100f), pad);
        }
        return ImagePathUtil.scaleFor(scale, pad);
    }

    public static String getIconPrefix() {
        return getIconPrefixFor(false);
    }

    /**
     * Uses the same density cap as getScaleFor to choose the icon asset prefix.
     */
    public static String getIconPrefixFor(boolean pad) {
        float scale = Services.display().getDensity();
        float lenScale = Services.display().getLengthScale();
        if (Services.display().isFloating()) {
            return ImagePathUtil.prefixFor(Math.min(scale,
                    lenScale * Services.display().getFloatingScale() / 100f));
        }
        if (Services.display().isOneHanded()) {
            return ImagePathUtil.prefixFor(Math.min(scale,
                    lenScale * Services.display().getOneHandedScale() / 100f));
        }
        return ImagePathUtil.prefixForDensity(scale, pad);
    }

    public static boolean isIconsLoaded() {
        return iconsLoaded;
    }

    /**
     * Double-checked locking: only the first thread through the lock loads, and later calls return
     * after reading the volatile flag.
     */
    public static void loadIcons() {
        if (!iconsLoaded) {
            synchronized (iconCache) {
                if (!iconsLoaded) {
                    loadIconBitmaps(iconCache);
                    iconsLoaded = true;
                }
            }
        }
    }

    /**
     * Asset names run from prefix + "11" to prefix + "49". A missing asset logs error 3845 and
     * leaves its slot null. A scale that would give a zero size keeps the unscaled bitmap.
     */
    private static void loadIconBitmaps(Bitmap[] target) {
        for (int i = 0; i < 39; i++) {
            String prefix;
            float scale;

            if ((iconFlags[i] & 4) != 0) {
                prefix = getIconPrefixFor(true);
                scale = getScaleFor(true);
            } else {
                prefix = getIconPrefixFor(false);
                scale = getScaleFor(false);
            }
            String path = prefix + (i + 11) + SkinResources.extArray[4];
            InputStream istr = BaseFileUtils.openAsset(sContext, path);

            if (istr == null) {
                ErrorAnalyzer.addSkinRenderError(3845, "assetFilePath:" + path);
            } else {
                Bitmap bitmap = BitmapFactory.decodeStream(istr);
                if ((iconFlags[i] & 2) != 0 && scale != 1.0f) {
                    int w = (int) (bitmap.getWidth() * scale);
                    int h = (int) (bitmap.getHeight() * scale);
                    if (w > 0 && h > 0) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    } else {
                        ErrorAnalyzer.addSkinRenderError(3845,
                                "assetFilePath:" + path + "scale:" + scale + " width:" + bitmap.getWidth()
                                        + " height:" + bitmap.getHeight());
                    }
                }
                if ((iconFlags[i] & 1) != 0) {
                    target[i] = bitmap.extractAlpha();
                } else {
                    target[i] = bitmap;
                }
                IoUtils.closeQuietly(istr);
            }
        }
    }

    /**
     * Retrieve the cached icon with the index.
     *
     * @param index the icon index
     * @return the cached icon
     */
    public static Bitmap getIcon(byte index) {
        // Loads the cache on first use; an index outside 0..38 returns null.
        if (!iconsLoaded) {
            loadIcons();
        }

        synchronized (iconCache) {
            if (index >= 0 && index < iconCache.length) {
                return iconCache[index];
            }
            return null;
        }
    }

    public static void clearIconCache() {
        synchronized (iconCache) {
            Arrays.fill(iconCache, null);
            iconsLoaded = false;
        }
    }

    /**
     * In any styled mode the bitmap is drawn bitmapOffset pixels higher, so the rows reserved
     * above the keys stay out of view.
     */
    public static final void drawPanelBitmap(Canvas canvas, Paint paint, int dx, int dy, byte mode) {
        int py = mode > 0 ? dy - bitmapOffset : dy;

        canvas.drawBitmap(panelBitmap, dx, py, paint);
    }

    public static final void drawPanelBitmapAt(Canvas canvas, Paint paint, int dy, byte mode) {
        drawPanelBitmap(canvas, paint, 0, dy, mode);
    }

    public static final void drawPanelBitmapOffset(Canvas canvas, Paint paint, int dx, int dy, byte mode) {
        drawPanelBitmap(canvas, paint, dx, dy, mode);
    }

    /**
     * A colour whose RGB is black, whatever its alpha, reuses the dot pixels as-is; any other
     * colour is recoloured into a copy. Each call creates a new bitmap and patch around the shared
     * chunk.
     */
    public static NinePatch createDotPatch(int color) {
        int rgb = color & 0xFFFFFF;
        Bitmap newDot;
        if (rgb == 0) {
            newDot = Bitmap.createBitmap(dotPixels, dotSize, dotSize, Bitmap.Config.ARGB_8888);
        } else {
            int[] tmp = new int[dotSize * dotSize];
            GraphicsLibrary.glChangeColor(dotPixels, tmp, rgb);
            newDot = Bitmap.createBitmap(tmp, dotSize, dotSize, Bitmap.Config.ARGB_8888);
        }
        return new NinePatch(newDot, dotChunk, null);
    }

    /**
     * Refreshes the base map's style, then repaints the shared panel as map 1 at the panel's
     * height.
     */
    public static final void refreshPanel() {
        if (sInstance != null) {
            sInstance.updateBackground();
            KeyMapSkin instance = sInstance;
            AnimationGroup panel = instance.panel;
            if (panel != null) {
                instance.drawPanelHeight((byte) 1, panel.bounds.height());
            }
        }
    }

    /**
     * Loads with a caller-supplied context instead of the shared CSS document.
     */
    public final void loadWithContext(byte skinId, String filePath, SkinContext srcLoader, StyleSheet innerStyleSheet,
                                      boolean parseStyleSet) {
        context = srcLoader;
        loadWithSheet(skinId, filePath, innerStyleSheet, parseStyleSet);
    }

    /**
     * Releases this instance's parsed blocks and keys. Event bindings are rebound before the
     * candidate is dropped. Shared static state is not touched.
     */
    public final void clean() {
        mapIndex = 0;
        mapFilePath = null;
        loaded = false;

        if (panel != null) {
            panel.releaseAnimators();
            panel = null;
        }

        keyTitle = null;
        if (candidate != null && candidate.style != null) {
            EventBinder bindings = candidate.style.getEventBinder();
            if (bindings != null) {
                bindings.rebindKeys();
            }
        }
        candidate = null;
        keyDrawer = null;

        background = null;
        if (keys != null) {
            for (CandidateItem item : keys) {
                if (item != null) {
                    item.release();
                }
            }
            keys = null;
        }
        layer = null;
        if (keys2 != null) {
            for (CandidateItem item : keys2) {
                if (item != null) {
                    item.release();
                }
            }
            keys2 = null;
        }
        statusLayer = null;
        extraLayer = null;
        conflictInfo = null;

        context = null;
    }

    public final void updateBackground() {
        // The default style is reloaded only when the panel bitmap is missing or recycled and a
        // style level is active.
        layerLevel = Services.display().getStyleLevel();
        if ((KeyMapSkin.panelBitmap == null || KeyMapSkin.panelBitmap.isRecycled()) && layerLevel > 0) {
            if (defaultStyle == null) {
                defaultStyle = new StyleSet();
            }
            defaultStyle.load(layerLevel);
        }

        if (layerLevel > 1) {
            layerLevel = defaultStyle.hasFlag(2) ? (byte) 3 : (byte) 2;
        }
        // The label table and icons serve the keys' labels at every level (level 0 keys draw them
        // in CandidateItem); the nine-patches only a loaded style.
        loadStyleResources(defaultStyle);
    }

    /**
     * The three nine-patches are built once, the first time a style with flag 65568 arrives. Each
     * keeps only the alpha of its drawable, and paint colour tints it when drawn.
     */
    public void loadStyleResources(StyleSet skin) {
        // NinePatch images
        if (KeyMapSkin.keyNinePatch == null && skin != null && skin.hasFlag(65568)) {
            Bitmap bmp = BitmapFactory.decodeResource(sContext.getResources(), R.drawable.mod_key1);
            byte[] chunkData = bmp.getNinePatchChunk();
            KeyMapSkin.keyNinePatch = new NinePatch(bmp.extractAlpha(), chunkData, null);

            bmp = BitmapFactory.decodeResource(sContext.getResources(), R.drawable.mod_key2);
            chunkData = bmp.getNinePatchChunk();
            // rewrite the chunk's color entries
            for (int jj = 48; jj < chunkData.length;) {
                chunkData[jj++] = 0x1;
                chunkData[jj++] = 0x0;
                chunkData[jj++] = 0x0;
                chunkData[jj++] = 0x0;
            }
            KeyMapSkin.pressedNinePatch = new NinePatch(bmp.extractAlpha(), chunkData, null);

            bmp = BitmapFactory.decodeResource(sContext.getResources(), R.drawable.mod_key3);
            chunkData = bmp.getNinePatchChunk();
            normalNinePatch = new NinePatch(bmp.extractAlpha(), chunkData, null);
        }

        // Labels
        if (labelStrings == null) {
            labelStrings = Services.getContext().getResources().getStringArray(R.array.fkey);
        }

        // Icons: Load only once.
        if (iconBitmaps == null) {
            String prefix = getIconPrefix();
            // Asset names are prefix + 'a'..'o'. Each bitmap is scaled when the scale is not 1,
            // then reduced to alpha. An exception stops the loop and leaves the remaining slots
            // null.
            iconBitmaps = new Bitmap[17];
            float scale = getScale();

            try {
                for (int i = 0; i < 15; i++) {
                    InputStream istr = BaseFileUtils.openAsset(sContext,
                            prefix + (char) ('a' + i) + SkinResources.extArray[4]);
                    if (istr != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(istr);
                        IoUtils.closeQuietly(istr);
                        if (scale != 1.0f) {
                            int w = (int) (bitmap.getWidth() * scale), h = (int) (bitmap.getHeight() * scale);
                            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                        }
                        iconBitmaps[i] = bitmap.extractAlpha();
                    }
                }
            } catch (Exception e) {
            }

            if (!iconsLoaded) {
                loadIcons();
            }
            iconBitmaps[15] = iconCache[2];
            iconBitmaps[16] = iconCache[3];
        }

        // The gray filter is rebuilt on every call.
        grayFilter = new ColorMatrixColorFilter(ColorMatrices.GRAY);
    }

    public final void drawPanelHeight(byte mapIndex, int height) {
        updatePanelBitmap(mapIndex, height, false);
    }

    /**
     * Maps 1 and 3 add the panel offset to the height and record it; map 2 keeps the height; other
     * maps reset all panel sizes and return. A changed height reallocates the bitmap. An unchanged
     * one is repainted only when run is set, when it was not yet painted that tall, or, at level
     * 0, when the panel entry changed.
     */
    public final void updatePanelBitmap(byte mapIndex, int height, boolean run) {
        switch (mapIndex) {
            case 1:
            case 3:
                bitmapOffset = getPanelOffset(false);
                height += bitmapOffset;
                bitmapHeightCache = height;
                break;
            case 2:
                break;
            default:
                height = 0;
        }

        // Re-draw the panel if keyMap level is 0!
        if ((mapIndex == 3) && (layerLevel == 0)) {
            bitmapDrawnHeight = 0;
        }

        if (height == 0) {
            bitmapHeightCache = 0;
            bitmapDrawnHeight = 0;
            bitmapOffset = 0;
            return;
        }

        int orig = panelBitmap == null ? 0 : panelBitmap.isRecycled() ? 0 : panelBitmap.getHeight();

        boolean forcing = true;
        int width = Services.display().getKeyboardWidth();
        ColorEntry current = null;

        if (height != orig) {
            if ((width <= 0) || (height <= 0)) {
                return;
            }
            bitmapDrawnHeight = 0;
            if (panelBitmap != null) {
                panelBitmap.recycle();
                panelBitmap = null;
            }

            panelBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else if (height <= bitmapDrawnHeight && height == orig
                && (layerLevel != 0
                || (panel.startAnimation == null ? null : panel.startAnimation.resolve()) == panelEntry)) {
            forcing = run;
        }

        if (forcing) {
            Canvas canvas = Services.inputState().getSharedCanvas();
            if (canvas == null) {
                canvas = new Canvas();
            }
            canvas.setBitmap(panelBitmap);

            bitmapDrawnHeight = height;
            // Styled levels fill with a plain colour in mode 10 or paint the style bitmap, then
            // record the average colour. Night mode then draws a fixed colour over the whole
            // panel.
            if (layerLevel > 0) {
                if (defaultStyle.backgroundMode == 10) {
                    canvas.drawColor(defaultStyle.backgroundColor);
                    avgColor = defaultStyle.backgroundColor;
                } else {
                    drawLayoutBitmap(defaultStyle, panelBitmap);
                    Rect rect = new Rect(0, 0, width, height);
                    avgColor = GraphicsLibrary.getAvgClr(panelBitmap, rect);
                }

                if (Services.display().isNightMode()) {
                    canvas.clipRect(0, 0, width, height);
                    canvas.drawColor(2130706432);
                }
            } else {
                Paint paint = new Paint();
                if (panel.startAnimation != null) {
                    current = panel.startAnimation.resolve();
                }

                if (current != null) {
                    current.draw(canvas, paint, new Rect(0, 0, width, height), FacadeState.NORMAL, (byte) 0);
                }
                panelEntry = current;
            }
        }
        // Map 2 hides the part of the taller cached panel that is above it. Example: cache 300 and
        // height 260 give offset 40; a taller map gets 0.
        if (mapIndex == 2) {
            int maxHeight = bitmapHeightCache;
            if (height > maxHeight) {
                bitmapOffset = 0;
            } else {
                bitmapOffset = maxHeight - height;
            }
        }
    }

    /**
     * Clears the target, then draws the style bitmap by mode: 1 stretches it, 9 uses the style's
     * nine-patch chunk, 3 tiles it, 4 crops it to the target's aspect ratio, 5 centres it, and any
     * other mode draws it at the origin.
     */
    public final void drawLayoutBitmap(StyleSet skin, Bitmap target) {
        Bitmap bg = skin.backgroundBitmap;
        int w = target.getWidth();
        int h = target.getHeight();
        Canvas canvas = new Canvas(target);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (bg != null) {
            switch (skin.backgroundMode) {
                case 1: // stretch
                    canvas.drawBitmap(bg, new Rect(0, 0, bg.getWidth(), bg.getHeight()), new Rect(0, 0, w, h), null);
                    break;
                case 9: // nine-patch
                    NinePatch ninepatch = new NinePatch(bg, skin.backgroundChunk, null);
                    Rect re = new Rect(0, 0, w, h);
                    ninepatch.draw(canvas, re);
                    break;
                case 3: // tile
                    Paint paint = new Paint();
                    BitmapShader shader = new BitmapShader(bg, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setShader(shader);
                    canvas.drawPaint(paint);
                    break;
                case 4: // crop
                    // Crop keeps the full width of a wide target. Example: target 1080x300 and
                    // background 1000x1000 give ratio 0.278 below 1, so the source becomes
                    // (0,0)-(1000,277). A taller target instead takes a centred strip of width bgH
                    // / ratio.
                    float wv = (float) h / w;
                    int bgW = bg.getWidth(), bgH = bg.getHeight();
                    float sizeV = (float) bgH / bgW;
                    Rect srcRect, dstRect;
                    if (wv >= sizeV) {
                        int bgWR = (int) (bgH / wv);
                        int x = (bgW - bgWR) >> 1;
                        srcRect = new Rect(x, 0, bgWR + x, bgH);
                        dstRect = new Rect(0, 0, w, h);
                    } else {
                        srcRect = new Rect(0, 0, bgW, (int) (bgW * wv) + 0);
                        dstRect = new Rect(0, 0, w, h);
                    }
                    canvas.drawBitmap(bg, srcRect, dstRect, null);
                    break;
                case 5: // center
                    canvas.drawBitmap(bg, (w - bg.getWidth()) >> 1, (h - bg.getHeight()) >> 1, null);
                    break;
                default:
                    canvas.drawBitmap(bg, 0.0f, 0.0f, null);
                    break;
            }
        }
    }

    /**
     * Adds space only when floating, when styled with panel mode 1, or at levels 1 and 2. The
     * candidate bar's height counts in states 2 and 4 unless force is set, plus the configured
     * extra row share. A title in mode above 1 adds its cell height and vertical padding.
     */
    public final int getPanelOffset(boolean force) {
        int offset = 0;
        boolean flag = Services.display().isFloating();
        if (flag
                || ((KeyMapSkin.layerLevel > 0) && (defaultStyle.panelMode == 1))
                || KeyMapSkin.layerLevel == 2
                || KeyMapSkin.layerLevel == 1) {
            if (!force && candidate != null
                    && (candidate.stateCode == 2 || candidate.stateCode == 4)) {
                offset += candidate.bounds.height();
                if (Services.skinConfig().hasExtraRow()) {
                    offset = (int) (offset + candidate.bounds.height() * Services.skinConfig().getExtraRowRatio());
                }
            }
            if ((keyTitle != null) && (keyTitle.mode > 1)) {
                offset += keyTitle.cellSize[1] + keyTitle.padding[1] + keyTitle.padding[3];
            }
        }
        return offset;
    }

    /**
     * Scales the title, candidate bar, layers, background icons and keys, and shifts horizontal
     * positions by the keyboard's left edge. While scaling keys, step shrinks to the smallest gap
     * to either edge. Example: left 0, right 1080, keys at 12..100 and 980..1070 give min(12, 10)
     * = 10. minOffset is only written when step drops below the width.
     */
    private final void applyScale() {
        final int left = Services.display().getKeyboardLeft();
        final int right = Services.display().getKeyboardRight();
        final int width = Services.display().getKeyboardWidth();

        if (keyTitle != null) {
            keyTitle.scale(scaleX, scaleY, left);
        }

        if (candidate != null) {
            if (candidate.bounds != null) {
                candidate.bounds.left *= scaleX;
                candidate.bounds.right *= scaleX;
                candidate.bounds.left += left;
                candidate.bounds.right += left;
                candidate.bounds.top *= scaleY;
                candidate.bounds.bottom *= scaleY;
            }
            if (candidate.style != null) {
                candidate.style.scale(scaleX, scaleY, scaleZ);
            }
        }

        if (statusLayer != null) {
            statusLayer.resize(scaleY, scaleX);
        }

        if (extraLayer != null) {
            extraLayer.resize(scaleY, scaleX);
        }

        if ((background != null) && (background.iconSheet != null)) {
            background.iconSheet.scaleAll(scaleZ);
        }
        if (keys != null) {
            int step = width;
            for (int i = 1, length = keys.length; i < length; i++) {
                if (keys[i] != null) {
                    keys[i].scale(scaleX, scaleY, scaleZ);
                    keys[i].offset(left, 0);
                    if ((keys[i].bounds.left - left) < step) {
                        step = keys[i].bounds.left - left;
                    }
                    if (step > (right - keys[i].bounds.right)) {
                        step = right - keys[i].bounds.right;
                    }
                }
            }
            if (step < width) {
                minOffset = (short) step;
            }
        }
    }

    /**
     * Initialises the candidate bar and loads the background against the map file and the parse
     * context; loadKeyMap calls it before scaling.
     */
    final void init() {
        if (candidate != null) {
            candidate.init();
        }
        if (background != null) {
            background.load(srcLocation, mapFilePath, context);
        }
    }

    /**
     * keys run to the array end and keys2 to endFrame. Overlaps are computed afterward so they use
     * the initialised hit rects.
     */
    public void initKeys() {
        if (keys != null) {
            for (short i = 1; i < keys.length; i++) {
                if (keys[i] != null) {
                    keys[i].init();
                }
            }
        }

        if (keys2 != null) {
            for (short i = 1; i <= panel.endFrame; i++) {
                if (keys2[i] != null) {
                    keys2[i].init();
                }
            }
        }

        computeConflicts();
    }

    /* Re-calculate the conflict rectangle lists */
    private void computeConflicts() {
        if (keys == null || keys.length <= 1) {
            return;
        }

        Rect keyTitleRect = null;
        if ((keyTitle != null) && (keyTitle.mode == 0)) {
            int candWidth = keyTitle.cellSize[0];
            int candHeight = keyTitle.cellSize[1];
            if (keyTitle.orientation == 0) {
                candHeight *= keyTitle.cellCount;
            } else {
                candWidth *= keyTitle.cellCount;
            }

            keyTitleRect = new Rect();

            keyTitleRect.set(keyTitle.origin[0] - keyTitle.padding[0], keyTitle.origin[1] - keyTitle.padding[1],
                    keyTitle.origin[0] + candWidth + keyTitle.padding[2],
                    keyTitle.origin[1] + candHeight + keyTitle.padding[3]);
        }

        int len = keys.length;
        Rect rect = new Rect();
        for (int i = 1; i < len; i++) {
            if ((keys[i] != null) && !keys[i].touchRect.isEmpty()) {
                // check key to other keys
                for (int j = 1; j < len; j++) {
                    if (i == j) {
                        continue;
                    }

                    if (keys[j] != null) {
                        rect.set(keys[i].hitRect);
                        if (rect.intersect(keys[j].hitRect)) {
                            if (conflictInfo == null) {
                                conflictInfo = new KeyOverlaps();
                            }
                            conflictInfo.addOverlap(i, j);

                            if (keys[i].mainCode == 983078) {
                                conflictInfo.overlapsVirtualKey = true;
                            }
                        }
                    }
                }

                // check key to the title area
                if ((keyTitleRect != null) && (Rect.intersects(keys[i].hitRect, keyTitleRect))) {
                    if (conflictInfo == null) {
                        conflictInfo = new KeyOverlaps();
                    }

                    conflictInfo.addTitleOverlap(i);
                }
            }
        }
    }

    /**
     * Applies one state to every key in both arrays, slot 0 included.
     */
    public void setKeysState(byte state) {
        if (keys != null) {
            for (CandidateItem item : keys) {
                if (item != null) {
                    item.setState(state);
                }
            }
        }
        if (keys2 != null) {
            for (CandidateItem item : keys2) {
                if (item != null) {
                    item.setState(state);
                }
            }
        }
    }

    /**
     * Unlike applyScale, this also scales the panel, adds no left shift, and uses scaleY for
     * uniform sizes; keys must be non-null.
     */
    public void scaleLayout(float scaleX, float scaleY) {
        if (panel != null) {
            panel.bounds.left *= scaleX;
            panel.bounds.right *= scaleX;
            panel.bounds.top *= scaleY;
            panel.bounds.bottom *= scaleY;
        }

        if (keyTitle != null) {
            keyTitle.scale(scaleX, scaleY, 0);
        }

        if (candidate != null) {
            if (candidate.bounds != null) {
                candidate.bounds.left *= scaleX;
                candidate.bounds.right *= scaleX;
                candidate.bounds.top *= scaleY;
                candidate.bounds.bottom *= scaleY;
            }
            if (candidate.style != null) {
                candidate.style.scale(scaleX, scaleY, scaleY);
            }
        }

        if ((background != null) && (background.iconSheet != null)) {
            background.iconSheet.scaleAll(scaleY);
        }

        int len = keys.length;
        for (int i = 1; i < len; i++) {
            if (keys[i] != null) {
                keys[i].scale(scaleX, scaleY, scaleY);
            }
        }
    }

    /**
     * True only above level 1 with a style carrying flag 3145728, and never for map 20.
     */
    public boolean useSpecialRender(byte layerLevel, StyleSet keySkin) {
        return (layerLevel > 1 && keySkin != null ? keySkin.hasFlag(3145728) : false)
                && !isSpecialMap();
    }

    public boolean isSpecialMap() {
        return mapIndex == 20;
    }

    /* apply the patch key map */
    private void notifyPatch(byte mapIndex) {
        if (patchCandidates != null && patchCandidates.hasPatches()) {
            patchCandidates.applyPatch(mapIndex, this);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(this.hashCode());
        sb.append(", srcLocation=").append(srcLocation);
        sb.append(", mapIndex=").append(mapIndex);
        sb.append(", mapFilePath='").append(mapFilePath).append('\'');
        sb.append(", panel=").append(panel);
        sb.append(", cand=").append(candidate);
        sb.append(", keysNum=").append(keys == null ? 0 : keys.length);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public BlockElement[] getBlockArray(int keyId) {
        switch (keyId) {
            case KEY:
                return keys;
            case KEY2:
                return keys2;
        }
        return null;
    }

    @Override
    public BlockElement getBlock(int blockId) {
        if (blockId == PANEL) {
            return panel;
        } else {
            return null;
        }
    }

    @Override
    public BlockElement createBlock(int blockId) {
        switch (blockId) {
            case KEY:
            case KEY2:
                return new CandidateItem();
            case PANEL:
                return new AnimationGroup();
        }
        return null;
    }

    @Override
    public void appendBlock(int blockId, BlockElement object) {
        CandidateItem[] newKeys2;
        int size;
        switch (blockId) {
            case KEY:
                size = panel.startFrame + 1;
                CandidateItem[] newKeys = new CandidateItem[size + 1];
                System.arraycopy(keys, 0, newKeys, 0, size);

                newKeys[size] = (CandidateItem) object;
                keys = newKeys;
                panel.startFrame++;
                break;
            case KEY2:
                size = panel.endFrame + 1;
                newKeys2 = new CandidateItem[size + 1];
                System.arraycopy(keys2, 0, newKeys2, 0, size);

                newKeys2[size] = (CandidateItem) object;
                keys2 = newKeys2;
                panel.endFrame++;
                break;
            default:
                break;
        }
    }

    @Override
    public void removeBlock(int blockId) {
        if (blockId == PANEL) {
            panel = null;
        }
    }

    @Override
    public void setBlock(int blockId, BlockElement object) {
        if (blockId == PANEL) {
            panel = (AnimationGroup) object;
        }
    }

    /**
     * Cached as the BDSKT array length plus 5. Without a context it stays 0 and logs error 3844
     * with a stack trace on every call.
     */
    public static int getLabelCount() {
        if (labelCount <= 0 && sContext != null) {
            labelCount = sContext.getResources().getStringArray(R.array.BDSKT).length + 5;
        }
        if (labelCount <= 0) {
            ErrorAnalyzer.addSkinRenderError(3844,
                    "len: " + labelCount + "\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return labelCount;
    }

    public static void clearInstance() {
        sInstance = null;
    }

    public static final byte getVersionCode() {
        return 0x5;
    }

    /**
     * Buckets by high byte above the BMP. 0x0F returns the low 16 bits as a short, so 0xF0007
     * gives 7. 0x0B returns 0x100 plus the low nibble, so 0xB0005 gives 261. Uppercase letters and
     * unknown high bytes give 0.
     */
    private static final int classifyChar(int c) {
        if (c == 0) {
            return 0;
        }
        if (c >= 'a' && c <= 'z') {
            return -1;
        }
        if (c >= 'A' && c <= 'Z') {
            return 0;
        }
        if (c >= '0' && c <= '9') {
            return -2;
        }
        int high = 0xFF0000 & c;
        if (high == 0) {
            return -3;
        }
        if (high == 0x10000) {
            return -4;
        }
        if (high == 0xF0000) {
            return (short) (c & 0xFFFF);
        }
        if (high == 0xB0000) {
            return (short) (c & 0xF | 0x100);
        }
        if (high == 0x20000) {
            return -5;
        }
        return 0;
    }

    @Override
    public boolean isArrayBlock(int type) {
        return type == KEY || type == KEY2;
    }

    /**
     * Output of the monitor's computeMetrics, copied into this map's scale fields by loadKeyMap.
     */
    public static class LayoutMetrics {
        public int maxWidth;
        public float scaleFactor;
        public float scaleX;
        public float scaleY;
        public float scaleZ;
    }

    class MapIndexSetter {
        public void setMapIndex(byte index) {
            KeyMapSkin.this.mapIndex = index;
        }
    }
}
