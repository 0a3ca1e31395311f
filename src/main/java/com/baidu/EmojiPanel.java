/*
 * Draws and drives the keyboard's emoji panel. It has a dot row on top, a horizontally paged grid
 * of cells, and a bottom bar with an add button, the category strip, a delete key on tab 0 and a
 * back key. showPage is the hub: it maps a tab and a strip position to a DefaultEmoji category,
 * loads that category's cells, lays out the grid and picks the scroll page, and it stores
 * positions per tab in tabOffsets, which are saved to settings. Scrolling keeps two page buffers,
 * currentPage and nextPage, which are swapped and refilled either inline or through
 * TaskBatchRunner batches; code that reads or clears the buffers first waits on mLock until every
 * batch is done. Touch handling tracks the touched cell, snaps drags with an eight-step fling and
 * opens the neighbouring category on overscroll. Tapping a cell commits its emoji, symbol text,
 * tietu or AR item, and a long press opens a preview or repeats the delete key.
 */
package com.baidu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.emojis.beans.TietuInfo;
import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.emojis.material.ARMaterialType;
import com.baidu.input.ime.keymap.emoji.CellType;
import com.baidu.input.ime.keymap.emoji.PositionType;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.BitmapUtils;
import com.baidu.util.ColorPicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Also serves as the Runnable behind delete-key repeat: run sends key 36 and posts itself again
 * until stopRepeat removes it and drops the Handler.
 */
public final class EmojiPanel extends KeyboardPanel implements KeyboardPanel.OnLongPressListener, Runnable {
    /**
     * Static, so it is decoded once, on the first animated AR resource that loadCellContent meets,
     * and is then shared by every panel instance; clean() leaves it in place.
     */
    private static Bitmap watermarkBitmap;
    private Paint textPaint;
    private LightingColorFilter tintFilter;
    private BitmapDrawable normalDrawable;
    private BitmapDrawable backDrawable;
    private int touchY;
    /**
     * Index of the next entry of flingOffsets to apply; drawPageContent advances it by one per
     * frame and stops the fling at 8.
     */
    private int flingStep;
    /**
     * Background for the pressed cell, built by buildNinePatches and drawn by drawCell only when
     * ImeSettings.showPressedCell is on.
     */
    private NinePatch focusNinePatch;
    /**
     * True only for the default skin while no black skin is available; in that case drawables keep
     * their own colours and are not tinted.
     */
    private boolean defaultSkin;
    /**
     * Shrinks the pressed tietu or AR cell on touch down; reverseBounce plays it backwards on
     * release.
     */
    private ValueAnimator bounceAnimator;
    /**
     * Layout rectangles in keyboard coordinates. computeLayout builds them, layoutPageRects
     * adjusts them for the active tab, and clean() nulls them, so drawing before the next
     * resetCandidates would dereference null.
     */
    private Rect topRect;
    private Rect pageRect;
    private Rect bottomRect;
    private Rect tabBarRect;
    private Rect backRect;
    private Rect deleteRect;
    private Rect handleRect;
    private Drawable selectedDotDrawable;
    private Drawable unselectedDotDrawable;
    private int dotSize;
    private int dotGap;
    private NinePatch selectedNinePatch;
    private BitmapDrawable addDrawable;
    private BitmapDrawable addPressedDrawable;
    private BitmapDrawable deleteDrawable;
    private BitmapDrawable extraDrawable;
    private Paint hintPaint;
    private NinePatch bottomButtonNinePatch;
    private int cellPaddingX;
    private int cellPaddingY;
    private NinePatch cellNinePatch;
    private SymPkgInfo symPkgInfo;
    /**
     * Active tab, 0 to 3. It selects the button set (delete only on 0, add button only on 1 and 2)
     * and the grid layout used in layoutPage.
     */
    private int tabIndex;
    /**
     * Position in the tab's categoryIds list once recommend pages are taken out; showPage derives
     * it from the strip position.
     */
    private int pageIndex;
    /**
     * Strip position as the user sees it, recommend pages included; clampPages compares it with
     * the last position to decide whether overscroll opens a neighbouring category.
     */
    private int selectedCell;
    Pair<Integer, String>[] tietuPairs;
    String[] tietuDescs;
    /**
     * Set per tietu package or recommend list; true switches layoutPage to layoutTietuGrid and
     * hides cell descriptions in drawPage.
     */
    private boolean tietuEditable;
    ArrayList<Pair<File, File>> pendingFilePairs;
    /**
     * Text drawn over bottomRect by drawHint; updateHint sets it, and null means no hint.
     */
    private String hintText;
    private int panelLeft;
    private int panelRight;
    private int panelWidth;
    /**
     * True when the skin supplies a panel bitmap that getDefaultBitmap can return; initDrawables
     * clears it when no such bitmap exists.
     */
    private boolean useSkinBitmap;
    private int selectedColor;
    private int dimColor;
    private int cellBackColor;
    private int itemHintColor;
    private int textColor;
    private int recentHintColor;
    private ArMaterialPanel popupController;
    private Rect recentHintRect;
    private BitmapDrawable tipsDrawable;
    public AnimatedDrawable storeAnimation;
    public AnimatedDrawable packAnimation;
    private int rowCount;
    private int columnCount;
    /**
     * rowCount times columnCount from computeGrid, e.g. 4 × 8 = 32 for portrait emoji pages.
     */
    private int cellsPerPage;
    /**
     * Number of cells in the current category, including the extra add, settings or create cells
     * some categories add; computePageCount divides it into pages.
     */
    private int cellCount;
    private int cellWidth;
    private int cellHeight;
    /**
     * Category of the visible grid. Most switches in the class branch on it, so resolveCategory
     * must run before layout, loading and drawing.
     */
    private EmojiPkgManager.DefaultEmoji category;
    /**
     * Buffer for the page at currentPageIndex; it is swapped with nextPage as the user scrolls so
     * that only two pages stay loaded.
     */
    private PageData currentPage;
    /**
     * Buffer for the page after currentPage, drawn one page width to its right while a drag or
     * fling shows both.
     */
    private PageData nextPage;
    /**
     * Scroll offset a fling settles on, a multiple of the page width; showPage sets it to -1 until
     * computeScrollTarget sets the real value.
     */
    private int targetOffset;
    /**
     * Eight precomputed scroll positions for the snap animation, filled by computeFlingOffsets and
     * null when no fling is pending.
     */
    private double[] flingOffsets;
    /**
     * True from the first swipe until release; onRelease runs finishDrag only when it is set.
     */
    private boolean dragging;
    private boolean flinging;
    /**
     * mOffset as it was before the latest swipe step; snapToPage compares against it to tell the
     * scroll direction.
     */
    private int dragStartOffset;
    /**
     * Page count of the current category; on async loads computePageCount sets it, and on split
     * pages fillCells does.
     */
    private int pageTotal;
    /**
     * Page under the left edge of the grid, i.e. mOffset divided by the page width; it is saved
     * into tabOffsets[tab][1].
     */
    private int currentPageIndex;
    /**
     * Last touch point in screen coordinates; resetTouch sets both coordinates to -1.
     */
    private int touchX;
    /**
     * Identity of the pressed cell: an emoji id, a symbol or tietu index, or a function id with
     * 0xf0000 in its high bits. -1 means no cell, and onGestureMove acts only when it is
     * non-negative.
     */
    private int touchedCellId;
    /**
     * Width and height of pageRect as computeLayout first set them; computeCellInsets and drawPage
     * use these copies.
     */
    private int pageCellWidth;
    private int pageCellHeight;
    private int cellInsetX;
    private int cellInsetY;
    private EmojiRecommendView extraPanel;
    /**
     * Decoded file bitmaps keyed by path, limited to 24 entries; clean() evicts and drops it.
     */
    private LruCache<String, Bitmap> bitmapCache;
    private TipDialog tipDialog;
    private TaskBatchRunner taskRunner;
    private long pendingTaskId;
    private int cellBorderColor;
    private float symbolTextSize;
    private Handler handler;
    /**
     * Set once the repeat runnable has sent delete at least once, so that onGestureMove does not
     * send one more delete on release.
     */
    private boolean longPressed;
    /**
     * Emoji id lists indexed by DefaultEmoji.getId(), loaded lazily from EmojiIndexManager; a
     * category's entry gives the ids of its cells in order.
     */
    private ArrayList<ArrayList<Integer>> emojiIds;
    /**
     * Prebuilt pages, used only for the symbol categories whose cells are split into pages up
     * front; other categories fill currentPage and nextPage on demand.
     */
    private List<PageData> pages;
    /**
     * Bounds of the "go" button drawn by drawStoreIntro; isGestureStart and handleClick test
     * touches against it.
     */
    RectF storeButtonRect;
    public EmojiCategoryStrip pageDrawer;
    private NinePatch whaleNinePatch;
    private BitmapDrawable[] tabDrawables;
    private BitmapDrawable[] tabPressedDrawables;
    private Rect[] pageSlotRects;
    private GradientDrawable shadowDrawable;
    private BitmapDrawable addCellDrawable;
    private BitmapDrawable settingCellDrawable;
    private boolean recommendShowing;
    private BitmapDrawable dividerDrawable;
    /**
     * Monitor for the page-loading handshake: threads that need loaded pages wait on it until
     * taskRunner reports all batches done, and wakeWaiters notifies it.
     */
    private Object mLock;
    /**
     * Horizontal scroll of the grid in pixels, where page n starts at n × page width; drawing, hit
     * tests and paging all derive from it.
     */
    private int mOffset;
    public Resources mResources;
    private Paint strokePaint;
    public int extraOffset = 0;
    /**
     * Cleared by isBlocked when a touch only dismisses a preview, so drawCell shows no pressed
     * state for that touch; onTouchStarted sets it again.
     */
    private boolean touchAllowed = true;
    /**
     * Colour fields below start from resources or the black-skin picker; for any non-default skin
     * refreshColors overwrites them from the skin.
     */
    public int unselectedColor = ThemeColors.isBlackSkinAvailable() ? ColorPicker.getDefaultUnSelectedColor()
            : InputCoreManager.getColor(R.color.color_keymapemoji_text_normal);
    public int selectedTextColor = ThemeColors.isBlackSkinAvailable() ? ColorPicker.getDefaultSelectedColor()
            : InputCoreManager.getColor(R.color.color_keymapemoji_text_pressed);
    public int panelBackColor = InputCoreManager.getColor(R.color.color_keymapemoji_back_normal);
    public int backColor = panelBackColor;
    public int backTextColor = InputCoreManager.getColor(R.color.color_keymapemoji_back_text_normal);
    public int selectedBackgroundColor = 822083583;
    public int selectedBackColor = selectedBackgroundColor;
    public int pressedTextColor = -8750470;
    /**
     * Chosen per category by buildCells: true fills pages through fillPage, inline or on the task
     * runner, and false uses the split pages list.
     */
    private boolean asyncLoad = false;
    /**
     * Set by resetCandidates so that the first computeScrollTarget restores the saved scroll page
     * instead of the one passed in.
     */
    private boolean firstInit = false;
    /**
     * True while the empty-store intro is shown; isGestureStart then leaves touches on the store
     * button to handleClick.
     */
    private boolean storeActive = false;
    /**
     * True when tab 2 has neither categories nor recommend items; drawing then shows the store
     * intro instead of pages, and a strip tap clears it.
     */
    private boolean storeEmptyFlag = false;
    /**
     * Per tab: [0] holds the strip position last selected and [1] the scroll page within that
     * category. loadTabOffsets and saveTabOffsets map them to settings.
     */
    private int[][] tabOffsets;
    /**
     * Lets ensureColorFilter recompute colours and the tint filter once, on the first drawCustom
     * after construction.
     */
    boolean colorsInited;
    /**
     * Counts tab 1 visits to strip position 2 while flag 2810 is set; clean() clears that flag
     * once the count reaches 1.
     */
    private int recommendShowCount;
    /**
     * True while a long-press preview is up, so that the next touch only dismisses it; see
     * isBlocked.
     */
    private boolean popupShowing;
    /**
     * Starts true so that reverseBounce does nothing before the first bounce; startBounceAnimation
     * clears it.
     */
    private boolean animationReversed;
    /**
     * Unshrunk bounds of the last pressed cell, used to place the preview popup.
     */
    private Rect popupAnchor;
    private List<TietuInfo> recommendTietus;
    private List<ARMaterial> materialList;
    private List<ArResourceInfo> resourceList;
    /**
     * Same values drawCell uses for the fill and outline of AR recommend cells.
     */
    private final int fillColor;
    private final int strokeColor;
    private BitmapDrawable arCreateDrawable;
    private BitmapDrawable live2dDrawable;
    private EmojiIndexManager emojiData;
    private RecommendTietuManager tietuRecommender;
    private TietuRecentManager tietuRecent;

    /**
     * Order matters: initData creates the lock and task runner that clearPages and the page
     * loaders wait on, resetViews throws unless the keyboard and candidate views exist, and
     * computeLayout reads the candidate view's height.
     */
    public EmojiPanel(byte type) {
        super(type);
        tabOffsets = new int[4][2];
        colorsInited = false;
        recommendShowCount = 0;
        popupShowing = false;
        animationReversed = true;
        popupAnchor = new Rect();
        recommendTietus = null;
        materialList = null;
        resourceList = null;
        fillColor = -1315861;
        strokeColor = -2500135;
        arCreateDrawable = null;
        live2dDrawable = null;
        emojiData = EmojiIndexManager.getInstance();
        initData();
        tietuRecommender = new RecommendTietuManager();
        tietuRecent = new TietuRecentManager();
        resetViews();
        computeLayout();
        initBitmapCache();
    }

    /** The panel has no keymap layout of its own: it fills the keyboard's height (see computeLayout). */
    @Override
    public short getKeyboardHeight() {
        return (short) InputCoreManager.keyboardHeight;
    }

    /**
     * Height is fixed to the keyboard's, not derived from content.
     */
    @Override
    protected boolean isAutoHeight() {
        return false;
    }

    /**
     * Creates the lock, the batch runner and its wake-up listener, then makes sure the shared
     * package manager exists and is prepared before any tab reads its categoryIds.
     */
    private void initData() {
        mLock = new Object();
        taskRunner = new TaskBatchRunner();
        // Each batch the runner reports ends in wakeWaiters, which is what lets the wait loops on
        // mLock exit.
        taskRunner.setListener(l -> wakeWaiters(l));
        // The package lists the tabs page through, made on the panel's first use.
        if (InputCoreManager.emojiPkgManager == null) {
            InputCoreManager.emojiPkgManager = new EmojiPkgManager(InputCoreManager.imeService);
        }
        InputCoreManager.emojiPkgManager.prepare(false);
    }

    /**
     * Wakes every thread blocked in the wait loops of updatePageIndex, drawPageContent, findCellAt
     * and clearPages, so that each rechecks allBatchesDone; the batch id is not used.
     */
    private void wakeWaiters(long batchId) {
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    /**
     * Drops the keymap and candidate data inherited from KeyboardPanel, since this panel draws its
     * own content, and fails fast if the keyboard view or its candidate view is missing.
     */
    private final void resetViews() {
        layoutInfo = null;
        candidates = null;
        keys2 = null;
        textInfo = null;
        if (InputCoreManager.imeService.softKeyboardView == null) {
            throw new RuntimeException("pmPanel = null!");
        }
        if (InputCoreManager.imeService.softKeyboardView.candidateView == null) {
            throw new RuntimeException("pmCand = null!");
        }
        candidateCount = 0;
    }

    /**
     * Chooses the text for the bottom hint band. Negative tab or page leaves hintText unchanged,
     * recommend pages and tab 1 clear it, and otherwise the choice depends on the SDK level, the
     * editor type and the category id.
     */
    private final void updateHint(int tab, int page) {
        if (tab >= 0 && page >= 0) {
            int editorType = -1;
            hintText = null;
            if (!recommendShowing && tabIndex != 1) {
                Context context = InputCoreManager.imeService;
                if (InputCoreManager.editorInfoHelper != null) {
                    editorType = InputCoreManager.editorInfoHelper.getEditorType(InputCoreManager.getEditorPackage());
                }
                // Below SDK 14, tab 0 shows a fixed hint and skips the editor check.
                if (tabIndex == 0 && ImeEnv.getSdkVersion() < 14) {
                    hintText = context.getString(R.string.emoji_pic_submit_extendemoji);
                    return;
                }
                // Editor types 5 and 2 get no hint.
                if (editorType != 5 && editorType != 2) {
                    int size = InputCoreManager.emojiPkgManager.categoryIds.get(tab).size();
                    if (size <= 0) {
                        return;
                    }
                    // A page past the list is clamped to the last entry, e.g. page 7 of a 5-entry
                    // list reads entry 4.
                    int index = page >= size ? size - 1 : page;
                    // Ids of up to two characters are built-in category ordinals (resolveCategory
                    // parses them as numbers); longer ids get the package hint.
                    if (InputCoreManager.emojiPkgManager.categoryIds.get(tab).get(index).length() > 2) {
                        hintText = context.getString(R.string.emoji_pic_submit_chargroup);
                    } else {
                        hintText = null;
                    }
                } else {
                    hintText = null;
                }
            }
        }
    }

    /**
     * Splits the keyboard area into bands and buttons. Below the candidate bar there are 6% for
     * the dot row, 75% for the page grid, and the rest down to the bottom for the button bar. The
     * bottom hint band overlaps the last 10% of the grid.
     */
    private final void computeLayout() {
        panelLeft = InputCoreManager.keyboardLeft;
        panelRight = InputCoreManager.keyboardRight;
        panelWidth = panelRight - panelLeft;
        byte mode = SkinManager.getSettings().getMode();
        int top;
        // The candidate bar height is reserved only in modes below 2 when the keyboard is not
        // floating, or when float mode is 0.
        if (mode < 2 && (!FloatKeyboardWindow.get(InputCoreManager.imeService).isShowing() || InputCoreManager.floatMode == 0)) {
            top = InputCoreManager.imeService.softKeyboardView.candidateView.keyRect.height();
        } else {
            top = 0;
        }
        int usableHeight = InputCoreManager.keyboardHeight - top;
        int bottom = InputCoreManager.keyboardHeight;
        // Navigation-bar space is taken off both the usable height and the bottom edge, so the
        // bottom buttons stay clear of it.
        if (InputCoreManager.isPortrait && InputCoreManager.navBarMode > 0) {
            usableHeight -= NavigationBar.getBottom();
            bottom -= NavigationBar.getBottom();
        } else if (ImeLayoutHelper.shouldOffsetNavBar()) {
            usableHeight -= ImeLayoutHelper.getDefaultBarHeight();
            bottom -= ImeLayoutHelper.getDefaultBarHeight();
        }
        // A zero or negative usable height falls back to one unit, so the percentages below stay
        // small but non-negative.
        float height = usableHeight <= 0 ? InputCoreManager.unitSize : usableHeight;
        // Example: a usable height of 600 gives a 36-pixel dot row, a 450-pixel grid starting
        // below it, and a 60-pixel hint band at the grid's bottom.
        int topHeight = (int) (0.06F * height);
        int pageTop = topHeight + top;
        topRect = new Rect(panelLeft, top, panelWidth + panelLeft, pageTop);
        int pageBottom = (int) (0.75F * height) + pageTop;
        pageRect = new Rect(panelLeft, pageTop, panelWidth + panelLeft, pageBottom);
        pageCellWidth = pageRect.width();
        pageCellHeight = pageRect.height();
        bottomRect = new Rect(panelLeft, pageBottom - (int) (height * 0.1F), panelWidth + panelLeft, pageBottom);
        // Each side button is one 7.7th of the panel width, e.g. 1080 / 7.7 = 140 pixels.
        int buttonWidth = (int) (panelWidth / 7.7F);
        // The existing Rect is updated in place, so it stays the same object that ensurePageDrawer
        // handed to the category strip.
        if (tabBarRect == null) {
            tabBarRect = new Rect(panelLeft + buttonWidth, pageBottom - (int) (InputCoreManager.getScale() * 1.0F),
                    panelLeft + panelWidth - buttonWidth, bottom);
        } else {
            tabBarRect.set(panelLeft + buttonWidth, pageBottom - (int) (InputCoreManager.getScale() * 1.0F),
                    panelLeft + panelWidth - buttonWidth, bottom);
        }
        onLayoutComputed();
        // Back sits at the right edge, delete just left of it, and the add handle at the left
        // edge, all from the tab bar's top to the bottom.
        backRect = new Rect(panelRight - buttonWidth, tabBarRect.top, panelRight, bottom);
        deleteRect = new Rect(backRect.left - buttonWidth, tabBarRect.top, backRect.left, bottom);
        handleRect = new Rect(panelLeft, tabBarRect.top, panelLeft + buttonWidth, bottom);
        // Applies the per-tab adjustments, which can collapse the handle or widen the tab bar.
        layoutPageRects();
        // Five equal slots of a fifth of the panel width, starting at the tab bar's left edge.
        int slotWidth = panelWidth / 5;
        pageSlotRects = new Rect[5];
        for (int i = 0; i < 5; i++) {
            pageSlotRects[i] = new Rect();
            pageSlotRects[i].set(tabBarRect.left + i * slotWidth, pageBottom, tabBarRect.left + (i + 1) * slotWidth, bottom);
        }
        int lastSlotLeft = pageSlotRects[4].left;
    }

    /**
     * With LruCache's default size of 1 per entry, 24 is the number of bitmaps kept.
     */
    private void initBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new LruCache<>(24);
        }
    }

    /**
     * Prepares the panel each time it is shown. Resources and paints must come first, since later
     * steps tint and measure with them. Layout is computed before the saved offsets are loaded,
     * and restoreTab then rebuilds pages with those offsets.
     */
    @Override
    protected final void resetCandidates() {
        initResources();
        initBitmapCache();
        PanelCandidates.clearCandidates();
        setCandidates(PanelCandidates.getCandidates());
        // The panel handles its own taps: onTouchUp hands a touched cell to onGestureMove.
        capsLockEnabled = true;
        firstInit = true;
        computeLayout();
        // Must run before restoreTab, which reads tabOffsets.
        loadTabOffsets();
        restoreTab();
        if (candidateList instanceof EmojiReorderPage) {
            ((EmojiReorderPage) candidateList).initBitmaps();
        }
        ensurePageDrawer();
        initStoreAnimations();
        // Runs once per install, guarded by flag 2858.
        copyCustomFiles();
        bindHost(InputCoreManager.imeService.softKeyboardView);
    }

    /**
     * The argument is not used; every call lets the recommendation check for a newer version.
     */
    private void syncTietuRecommend(boolean shown) {
        tietuRecommender.checkRemoteUpdate();
    }

    /**
     * Restores the tab saved under setting 2592, forced to 3 during an AR experience and clamped
     * to 0..3. When both page buffers already exist and the tab is not AR, only the saved tab,
     * position and hint are refreshed; otherwise switchTab rebuilds everything.
     */
    private void restoreTab() {
        byte tab = InputCoreManager.coreSettings.getByteValue(2592);
        if (InputCoreManager.imeService.isARExperience()) {
            tab = 3;
        }
        int page = 0;
        if (tab < 0) {
            tab = 0;
        }
        if (tab > 3) {
            tab = 3;
        }
        // Column 0 holds the strip position last selected in that tab.
        int savedPage = tabOffsets[tab][0];
        if (currentPage != null && nextPage != null && tab != 3) {
            if (tab < 0) {
                tab = 0;
            }
            if (savedPage >= 0) {
                page = savedPage;
            }
            InputCoreManager.coreSettings.setByteValue(2592, tab);
            InputCoreManager.coreSettings.setByteValue(2593, page);
            updateHint(tab, page);
        } else {
            // Forced, so that reselecting the current tab rebuilds it instead of closing the
            // panel.
            switchTab(tab, true);
        }
    }

    /**
     * Builds the category strip once per show, with the recommend view only when its data is
     * ready; later code calls into pageDrawer without null checks.
     */
    private void ensurePageDrawer() {
        if (pageDrawer == null) {
            if (EmojiRecommendView.isDataReady() && extraPanel == null) {
                extraPanel = new EmojiRecommendView(pageRect, this);
            }
            pageDrawer = new EmojiCategoryStrip(tabBarRect, extraPanel);
        }
    }

    /**
     * Flags 2784 and 2785 each gate one animation. Both load the same resource, play once at
     * double speed and redraw through the host view.
     */
    private void initStoreAnimations() {
        if (InputCoreManager.coreSettings.isFlagSet(2784) && storeAnimation == null && AnimatedDrawable.isAvailable()) {
            storeAnimation = AnimatedDrawable.load(mResources, R.drawable.emoji_store_new);
            if (storeAnimation != null) {
                storeAnimation.setRepeatCount(1);
                storeAnimation.setSpeed(2.0F);
                storeAnimation.setCallback(InputCoreManager.imeService.softKeyboardView.getHostView());
            }
        }
        if (InputCoreManager.coreSettings.isFlagSet(2785) && packAnimation == null && AnimatedDrawable.isAvailable()) {
            packAnimation = AnimatedDrawable.load(mResources, R.drawable.emoji_store_new);
            if (packAnimation != null) {
                packAnimation.setRepeatCount(1);
                packAnimation.setSpeed(2.0F);
                packAnimation.setCallback(InputCoreManager.imeService.softKeyboardView.getHostView());
            }
        }
    }

    /**
     * Resources are cached once per show; clean() clears them.
     */
    private final void initResources() {
        if (mResources == null) {
            mResources = InputCoreManager.imeService.getResources();
        }
        initPaints();
        initDrawables();
    }

    /**
     * Creates the shared paints, resolves skin colours and builds the tint filter. tintFilter is
     * created only once, so later colour changes reach it through ensureColorFilter's one-time
     * rebuild.
     */
    private void initPaints() {
        if (strokePaint == null) {
            strokePaint = new SystemFontTextPaint();
        }
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(InputCoreManager.density * 11.0F);
            textPaint.setAntiAlias(true);
        }
        // On the default skin refreshColors leaves these two at this value.
        selectedColor = -1;
        dimColor = -1;
        refreshColors();
        if (tintFilter == null) {
            // A LightingColorFilter with multiply 0 replaces each pixel's RGB with the add colour,
            // so icons drawn through it take the unselected text colour; the mask also applies to
            // the add colour's top byte.
            tintFilter = new LightingColorFilter(0, unselectedColor & 0xccffffff);
        }
        textPaint.setColor(textColor);
    }

    /**
     * Loads and tints bar icons, page dots and nine-patches on first use; most are created only
     * while null, so they persist across shows until clean() clears them.
     */
    private void initDrawables() {
        byte backgroundType = ExtraKeyMap.forSkin(skinType).getDisplayMode(skinType);
        int i = 0;
        // A skin bitmap is used for a positive display mode or a non-solid background, but only if
        // the skin actually yields one.
        useSkinBitmap = backgroundType > 0 || !SkinManager.getSettings().isSolidBackground();
        defaultSkin = SkinManager.getSettings().isDefaultSkin() && !ThemeColors.isBlackSkinAvailable();
        if (useSkinBitmap) {
            ExtraKeyMap.forSkin(skinType).drawPanelHeight((byte) 1, InputCoreManager.keyboardHeight);
            if (getDefaultBitmap((byte) 1) == null) {
                useSkinBitmap = false;
            }
        }
        if (unselectedDotDrawable == null) {
            unselectedDotDrawable = mResources.getDrawable(R.drawable.emoji_hint_unselected);
            // Off the default skin, both dots are painted flat in the skin colours through SRC
            // mode.
            if (!defaultSkin) {
                unselectedDotDrawable.setColorFilter(dimColor, PorterDuff.Mode.SRC);
            }
        }
        if (selectedDotDrawable == null) {
            // The selected dot comes from the black skin, the stock resource or the custom theme,
            // in that order of preference.
            if (ThemeColors.isBlackSkinAvailable()) {
                selectedDotDrawable = mResources.getDrawable(ThemeColors.getLayoutResource(18));
            } else if (!DeviceUtil.isCustomTheme()) {
                selectedDotDrawable = mResources.getDrawable(R.drawable.emoji_hint_selected);
            } else {
                selectedDotDrawable = mResources.getDrawable(ImeLayoutHelper.getThemedDrawableId(13));
            }
            if (!defaultSkin) {
                selectedDotDrawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC);
            }
        }
        // In pixels, so these are the raw scaled values. Dots are 4 scale units wide,
        // capped at the dot row height; gaps are 9 units.
        if (dotSize <= 0 || dotGap <= 0) {
            DisplayMetrics displayMetrics = mResources.getDisplayMetrics();
            dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, InputCoreManager.getScale() * 4.0F, displayMetrics);
            dotSize = dotSize > topRect.height() ? topRect.height() : dotSize;
            dotGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, InputCoreManager.getScale() * 9.0F, displayMetrics);
        }
        if (bottomButtonNinePatch == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.drawable.mm_bottom_btn);
            bottomButtonNinePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        }
        if (selectedNinePatch == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.drawable.emoji_panel_selected);
            selectedNinePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        }
        if (addDrawable == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.drawable.emoji_add);
            addDrawable = new BitmapDrawable(mResources, bitmap);
        }
        if (addPressedDrawable == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.drawable.emoji_store_press);
            addPressedDrawable = new BitmapDrawable(mResources, bitmap);
        }
        if (dividerDrawable == null) {
            dividerDrawable = (BitmapDrawable) InputCoreManager.imeService.getResources().getDrawable(R.drawable.emoji_divider);
            dividerDrawable.setColorFilter(tintFilter);
        }
        if (backDrawable == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.drawable.emoji_back);
            backDrawable = new BitmapDrawable(mResources, bitmap);
        }
        if (tabDrawables == null) {
            tabDrawables = new BitmapDrawable[5];
            int[] ids = {R.drawable.emoji_store, R.drawable.emoji_pic, R.drawable.emoji_sym, R.drawable.emoji_tietu,
                    R.drawable.emoji_back};
            for (int index = 0; index < tabDrawables.length; index++) {
                tabDrawables[index] = new BitmapDrawable(mResources, BitmapFactory.decodeResource(mResources, ids[index]));
            }
        }
        if (tabPressedDrawables == null) {
            tabPressedDrawables = new BitmapDrawable[5];
            int[] ids = {R.drawable.emoji_store_press, R.drawable.emoji_pic_press, R.drawable.emoji_sym_press,
                    R.drawable.emoji_tietu_press, R.drawable.emoji_back};
            for (; i < tabDrawables.length; i++) {
                tabPressedDrawables[i] = new BitmapDrawable(mResources, BitmapFactory.decodeResource(mResources, ids[i]));
            }
        }
        if (shadowDrawable == null) {
            // The initial size is 10 scale units by the back button's height; drawShadow sets the
            // real bounds on each frame.
            shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{402916357, 263173});
            shadowDrawable.setSize((int) (InputCoreManager.getScale() * 10.0F), backRect.height());
        }
        // Base size for rendered symbol text; renderTextBitmapSized shrinks from it when text is
        // too wide.
        symbolTextSize = InputCoreManager.density * 15.0F;
    }

    /**
     * Releases what the panel holds between shows: layout, drawables, page buffers, caches,
     * animations and AR state. It also saves recent tietu and stops any delete repeat; the next
     * resetCandidates rebuilds all of it.
     */
    @Override
    public void clean() {
        // The flag is turned off only once the counted tab 1 visit happened at least once during
        // this show.
        if (InputCoreManager.coreSettings.isFlagSet(2810) && recommendShowCount >= 1) {
            InputCoreManager.coreSettings.setFlag(2810, false);
        }
        super.clean();
        tietuRecent.saveRecentAsync();
        mResources = null;
        topRect = null;
        pageRect = null;
        bottomRect = null;
        tabBarRect = null;
        pageDrawer = null;
        backRect = null;
        deleteRect = null;
        handleRect = null;
        selectedDotDrawable = null;
        unselectedDotDrawable = null;
        normalDrawable = null;
        strokePaint = null;
        bottomButtonNinePatch = null;
        selectedNinePatch = null;
        // Waits for running batches first, so that no background fill writes into buffers that are
        // being cleared.
        clearPages();
        flingOffsets = null;
        cellNinePatch = null;
        focusNinePatch = null;
        symPkgInfo = null;
        tietuPairs = null;
        tietuDescs = null;
        pendingFilePairs = null;
        hintText = null;
        addDrawable = null;
        backDrawable = null;
        stopRepeat();
        BitmapLruCache.clearCache();
        // The cache is emptied and dropped, so loadBitmapFile needs initBitmapCache to run again
        // before use.
        LruCache<String, Bitmap> cache = bitmapCache;
        if (cache != null) {
            cache.evictAll();
            bitmapCache = null;
        }
        if (candidateList != null && candidateList instanceof EmojiReorderPage) {
            ((EmojiReorderPage) candidateList).clean();
        }
        EmojiRecommendView panel = extraPanel;
        if (panel != null) {
            panel.clean();
        }
        extraPanel = null;
        tipsDrawable = null;
        AnimatedDrawable store = storeAnimation;
        if (store != null) {
            store.recycle();
        }
        storeAnimation = null;
        AnimatedDrawable pack = packAnimation;
        if (pack != null) {
            pack.recycle();
        }
        packAnimation = null;
        materialList = null;
        resourceList = null;
        recommendTietus = null;
        popupController = null;
    }

    /**
     * Returns the skin's shared panel bitmap only for type 1, when skin bitmaps are on and the
     * bitmap is present and not recycled; otherwise null.
     */
    private Bitmap getDefaultBitmap(byte type) {
        return type != 1 || !useSkinBitmap || KeyMapSkin.panelBitmap == null || KeyMapSkin.panelBitmap.isRecycled()
                ? null : KeyMapSkin.panelBitmap;
    }

    /**
     * Each move step adds the finger's horizontal delta to mOffset, cancels any snap animation
     * still running, marks the panel as dragging and reloads pages if the page under the edge
     * changed.
     */
    @Override
    protected void onSwipe(int x, int y, int prevX, int prevY) {
        mOffset = (dragStartOffset = mOffset) + (x - prevX);
        resetFling();
        flinging = true;
        dragging = true;
        updatePageIndex(true);
        // A finger that has moved more than 50 density-independent units from the start point
        // closes an open cell preview.
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            int distance = (int) (Math.abs(touchX - prevX) / InputCoreManager.density);
            if (InputCoreManager.popupContainer.getPopupHandler() instanceof EmojiPreviewPopup && distance > 50) {
                InputCoreManager.popupContainer.dismiss();
            }
        }
    }

    /**
     * Cancels a snap animation that has not finished its 8 steps; a finished one is left for
     * drawPageContent to close.
     */
    private final void resetFling() {
        if (flinging && flingStep < 8) {
            flinging = false;
            flingStep = 0;
            flingOffsets = null;
        }
    }

    /**
     * Derives the page under the grid's left edge from mOffset, saves it, and when loadPages is
     * set and the page changed, swaps the two buffers and loads the newly exposed neighbour. It
     * waits for pending batches first so that the swap does not race a fill.
     */
    private final void updatePageIndex(boolean loadPages) {
        // Example: with a 1000-pixel page, mOffset 2350 gives page 2.
        currentPageIndex = mOffset / pageRect.width();
        tabOffsets[tabIndex][1] = currentPageIndex;
        saveTabOffsets();
        if (!loadPages) {
            return;
        }
        PageData current = currentPage;
        if (current != null && current.getIndex() != currentPageIndex) {
            synchronized (mLock) {
                while (!taskRunner.allBatchesDone()) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {}
                }
            }
            // Moving forward: the old next page becomes current, and the old current buffer is
            // reused to load the page after it, unless the current page is the last.
            if (currentPageIndex > currentPage.getIndex()) {
                PageData previous = currentPage;
                currentPage = nextPage;
                nextPage = previous;
                int index = currentPageIndex;
                if (index < pageTotal - 1) {
                    if (asyncLoad) {
                        List<Callable<Object>> tasks = new ArrayList<>();
                        tasks.add(this::loadNextPage);
                        pendingTaskId = taskRunner.submitBatch(tasks);
                    } else {
                        nextPage = getPage(index + 1);
                    }
                }
            } else {
                PageData next = nextPage;
                nextPage = currentPage;
                currentPage = next;
                int index = currentPageIndex;
                if (index >= 0) {
                    if (asyncLoad) {
                        List<Callable<Object>> tasks = new ArrayList<>();
                        tasks.add(this::loadPrevPage);
                        pendingTaskId = taskRunner.submitBatch(tasks);
                    } else {
                        currentPage = getPage(index);
                    }
                }
            }
        }
    }

    /**
     * Runs on the task runner and fills the next buffer with the page after currentPageIndex; the
     * boolean result only completes the Callable.
     */
    private Object loadNextPage() throws Exception {
        fillPage(nextPage, currentPageIndex + 1);
        return true;
    }

    /**
     * Runs on the task runner and refills the current buffer.
     */
    private Object loadPrevPage() throws Exception {
        fillPage(currentPage, currentPageIndex);
        return true;
    }

    /**
     * Claims a touch for panel gestures when it starts in the grid, the dot row or the hint band.
     * Recommend pages and the store button are left to other handlers, and a grid hit also records
     * the touched cell.
     */
    @Override
    public boolean isGestureStart(int x, int y) {
        boolean hit = false;
        if (recommendShowing) {
            return false;
        }
        if (storeActive) {
            RectF storeButton = storeButtonRect;
            if (storeButton != null && storeButton.contains(x, y)) {
                return false;
            }
        }
        // Only a grid hit records the touch point and looks up the cell under it.
        if (pageRect != null) {
            hit = pageRect.contains(x, y);
            if (hit) {
                setTouch(x, y);
                return hit;
            }
        }
        if (topRect != null) {
            hit = topRect.contains(x, y);
        }
        if (!hit) {
            if (bottomRect != null) {
                hit = bottomRect.contains(x, y);
            }
        }
        return hit;
    }

    /**
     * The AR tab clears to a plain fill; the other tabs get the base keyboard, the bar and its
     * buttons, and then the optional dim overlay on top.
     */
    @Override
    public void drawKeyboard(Canvas canvas, Paint paint, int alpha, Rect rect) {
        if (3 == InputCoreManager.coreSettings.getByteValue(2592)) {
            canvas.drawColor(-1);
            return;
        }
        super.drawKeyboard(canvas, paint, alpha, rect);
        drawAll(canvas);
        drawClipBackground(canvas);
    }

    /**
     * Order sets the stacking: strip, then add, back and delete buttons, then the divider line and
     * the shadow over them.
     */
    private void drawAll(Canvas canvas) {
        ensurePageDrawer();
        pageDrawer.setHighlightEnabled(!storeEmptyFlag);
        pageDrawer.draw(canvas);
        drawAddButton(canvas);
        drawBackButton(canvas);
        drawDeleteButton(canvas);
        drawTopLine(canvas);
        drawShadow(canvas);
    }

    /**
     * A one-pixel line along the top of the tab bar across the whole panel; off the default skin
     * its colour is the unselected colour with its alpha masked down.
     */
    private void drawTopLine(Canvas canvas) {
        strokePaint.reset();
        strokePaint.setStrokeWidth(1.0F);
        if (SkinManager.getSettings().isDefaultSkin()) {
            strokePaint.setColor(-2762273);
        } else {
            strokePaint.setColor(unselectedColor & 0x19ffffff);
        }
        canvas.drawLine(panelLeft, tabBarRect.top, panelRight, tabBarRect.top, strokePaint);
    }

    /**
     * The button background switches to the pressed colour while the touch started inside it; the
     * icon is tinted and centred at up to 60% of the button.
     */
    private void drawBackButton(Canvas canvas) {
        if (backRect.contains(touchDownX, touchDownY)) {
            strokePaint.setColor(selectedBackgroundColor);
        } else {
            strokePaint.setColor(panelBackColor);
        }
        canvas.drawRect(backRect, strokePaint);
        strokePaint.setColor(-3420200);
        canvas.drawLine(backRect.left, backRect.top, backRect.left + 2, backRect.bottom, strokePaint);
        backDrawable.setColorFilter(tintFilter);
        strokePaint.setAntiAlias(true);
        drawCenteredDrawable(canvas, backDrawable, backRect, strokePaint);
    }

    /**
     * Shown only on tab 0; the icon is scaled and created lazily if loadCellBackgrounds has not
     * set it.
     */
    private void drawDeleteButton(Canvas canvas) {
        if (tabIndex != 0) {
            return;
        }
        if (deleteRect.contains(touchDownX, touchDownY)) {
            strokePaint.setColor(selectedBackgroundColor);
        } else {
            strokePaint.setColor(panelBackColor);
        }
        canvas.drawRect(deleteRect, strokePaint);
        strokePaint.setColor(panelBackColor);
        canvas.drawLine(deleteRect.left, deleteRect.top, deleteRect.left, deleteRect.bottom, strokePaint);
        if (deleteDrawable == null) {
            deleteDrawable = new BitmapDrawable(mResources, scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.emoji_del)));
        }
        deleteDrawable.setColorFilter(tintFilter);
        drawCenteredDrawable(canvas, deleteDrawable, deleteRect, strokePaint);
    }

    /**
     * Draws a 10-scale-unit shadow ending at the delete button's left edge on tab 0, or at the
     * back button's otherwise.
     */
    private void drawShadow(Canvas canvas) {
        if (tabIndex != 0) {
            shadowDrawable.setBounds(backRect.left - (int) (InputCoreManager.getScale() * 10.0F), backRect.top,
                    backRect.left, deleteRect.bottom);
        } else {
            shadowDrawable.setBounds(deleteRect.left - (int) (InputCoreManager.getScale() * 10.0F), deleteRect.top,
                    deleteRect.left, deleteRect.bottom);
        }
        shadowDrawable.draw(canvas);
    }

    /**
     * The handle is zero-width on tabs 0 and 3 (layoutPageRects), so its divider is drawn only
     * when it has width; the pressed icon is shown while the current touch is inside.
     */
    private void drawAddButton(Canvas canvas) {
        strokePaint.setColor(panelBackColor);
        canvas.drawRect(handleRect, strokePaint);
        if (handleRect.contains(touchX, touchY)) {
            drawCenteredDrawable(canvas, addPressedDrawable, handleRect, strokePaint);
        } else {
            addDrawable.setColorFilter(tintFilter);
            drawCenteredDrawable(canvas, addDrawable, handleRect, strokePaint);
        }
        if (handleRect.width() > 1) {
            dividerDrawable.setBounds(handleRect.right - 1, handleRect.top, handleRect.right, handleRect.bottom);
            dividerDrawable.draw(canvas);
        }
    }

    /**
     * Places the "new" badge with its bottom-left corner at the anchor's horizontal centre and 30%
     * down from its top. Scales above 1 are reduced by 0.7, and the badge is shrunk proportionally
     * when it would pass the right or top edge of bounds.
     */
    private void drawTipBitmap(Canvas canvas, Rect bounds, Paint paint, Rect anchor, float scale) {
        if (anchor == null) {
            anchor = bounds;
        }
        if (tipsDrawable == null) {
            tipsDrawable = new BitmapDrawable(mResources,
                    BitmapFactory.decodeResource(mResources, R.drawable.emoji_store_new_tips));
        }
        BitmapDrawable tips = tipsDrawable;
        if (tips != null && tips.getBitmap() != null) {
            int left = (int) (anchor.left + anchor.width() * 0.5F);
            int bottom = (int) (anchor.top + anchor.height() * 0.3F);
            if (scale > 1.0F) {
                scale *= 0.7F;
            }
            int width = (int) (tipsDrawable.getBitmap().getWidth() * scale);
            int height = (int) (tipsDrawable.getBitmap().getHeight() * scale);
            if (width > bounds.right - left || height > bottom - bounds.top) {
                float availableWidth = bounds.right - left;
                float tipWidth = width;
                float availableHeight = bottom - bounds.top;
                float tipHeight = height;
                // Example: a badge 84×42 with 60×50 available scales by min(0.71, 1.19) = 0.71 to
                // 60×30.
                float min = Math.min(availableWidth / tipWidth, availableHeight / tipHeight);
                width = (int) (tipWidth * min);
                height = (int) (tipHeight * min);
            }
            Rect rect = new Rect(0, 0, width, height);
            rect.offset(left, bottom - height);
            tipsDrawable.setBounds(rect);
            tipsDrawable.setAlpha(paint.getAlpha());
            tipsDrawable.draw(canvas);
        }
    }

    /**
     * Panel content between the base keyboard and the bar: background, dots and grid, hint band,
     * then the recommend view unless the store intro is shown.
     */
    @Override
    protected void drawCustom(Canvas canvas, int alpha) {
        canvas.save();
        ensureColorFilter();
        drawTabBackground(canvas);
        drawPageArea(canvas);
        drawHint(canvas);
        if (!storeEmptyFlag) {
            drawExtraPage(canvas);
        }
        canvas.restore();
    }

    /**
     * Shows the tip dialog at most once. It happens only with the new data source, and only when
     * the network callback opens while no connection exists and no package download is running.
     */
    private void showFirstTimeHint() {
        if (!PrefsHolder.generalPrefs.getBoolean(EmojiPrefKeys.hasShownEmojiDialogKey, false)) {
            EmojiIndexManager.getInstance();
            if (EmojiIndexManager.useNewDataSource()) {
                NetworkStateReceiver.requestNetworkState(new StateCallback() {
                    @Override
                    public void onOpen() {
                        if (!NetworkHelper.isConnected() && !EmojiPkgDownloader.downloading.get()) {
                            EmojiPanel.this.showTipDialog();
                            PrefsHolder.generalPrefs.putBoolean(EmojiPrefKeys.hasShownEmojiDialogKey, true).apply();
                        }
                    }

                    @Override
                    public void onClose() {}
                });
            }
        }
    }

    /**
     * The dialog is created once, on the keymap view container, and reused.
     */
    private void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = new TipDialog(InputCoreManager.imeService.getKeymapViewManager().getContainer());
        }
        tipDialog.show();
    }

    /**
     * One-time rebuild of the colours and tint filter, done on the first draw after construction.
     */
    private void ensureColorFilter() {
        if (!colorsInited) {
            refreshColors();
            tintFilter = new LightingColorFilter(0, unselectedColor & 0xccffffff);
            colorsInited = true;
        }
    }

    /**
     * Draws the bitmap centred in rect at its own size, or scaled down to 60% of the rect when it
     * would exceed that. For the add button it also overlays the store or package animation and
     * the "new" badge, which depend on the tab and settings flags. It returns the drawn bounds.
     */
    private Rect drawCenteredDrawable(Canvas canvas, BitmapDrawable drawable, Rect rect, Paint paint) {
        if (drawable != null && rect != null) {
            Bitmap bitmap = drawable.getBitmap();
            InputCoreManager.getScale();
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float areaWidth = rect.width();
            float areaHeight = rect.height();
            float scale;
            if (!(width > areaWidth * 0.6F) && !(height > areaHeight * 0.6F)) {
                scale = 1.0F;
            } else {
                // Example: a 100×50 bitmap in a 120×60 button exceeds 72×36, so the scale is
                // min(0.72, 0.72) and the icon is drawn 72×36 at offset (24, 12).
                scale = Math.min(areaWidth / width * 0.6F, areaHeight / height * 0.6F);
                width = (int) (width * scale);
                height = (int) (height * scale);
            }
            int left = rect.left + ((int) (areaWidth - width) >> 1);
            int top = rect.top + ((int) (areaHeight - height) >> 1);
            Rect bounds = new Rect(left, top, (int) (left + width), (int) (top + height));
            drawable.setBounds(bounds);
            drawable.draw(canvas);
            if (drawable == addDrawable || drawable == addPressedDrawable) {
                int tab = tabIndex;
                if (tab == 1) {
                    if (InputCoreManager.coreSettings.isFlagSet(2784)) {
                        AnimatedDrawable store = storeAnimation;
                        if (store != null) {
                            store.setBounds(bounds);
                            storeAnimation.draw(canvas);
                        }
                    }
                    // The badge appears once the animation is absent, stopped or finished; the
                    // first time, flag 2784 is cleared and the view redrawn so that the animation
                    // is not drawn again.
                    if (InputCoreManager.coreSettings.isFlagSet(2622)) {
                        AnimatedDrawable store = storeAnimation;
                        if (store == null || !store.isRunning() || storeAnimation.isFinished()) {
                            drawTipBitmap(canvas, handleRect, strokePaint, bounds, scale);
                            if (InputCoreManager.coreSettings.isFlagSet(2784)) {
                                InputCoreManager.imeService.softKeyboardView.invalidate();
                                InputCoreManager.coreSettings.setFlag(2784, false);
                            }
                        }
                    }
                } else if (tab == 2) {
                    if (InputCoreManager.coreSettings.isFlagSet(2785)) {
                        AnimatedDrawable pack = packAnimation;
                        if (pack != null) {
                            pack.setBounds(bounds);
                            packAnimation.draw(canvas);
                        }
                    }
                    if (InputCoreManager.coreSettings.isFlagSet(2623)) {
                        AnimatedDrawable pack = packAnimation;
                        if (pack == null || !pack.isRunning() || packAnimation.isFinished()) {
                            drawTipBitmap(canvas, handleRect, strokePaint, bounds, scale);
                            if (InputCoreManager.coreSettings.isFlagSet(2785)) {
                                InputCoreManager.imeService.softKeyboardView.invalidate();
                                InputCoreManager.coreSettings.setFlag(2785, false);
                            }
                        }
                    }
                }
            }
            return bounds;
        }
        return null;
    }

    /**
     * When the dim setting is on, darkens everything from the top down to the bar's bottom, more
     * strongly on the default skin.
     */
    private final void drawClipBackground(Canvas canvas) {
        if (ImeSettings.dimOverlay && canvas != null && tabBarRect != null) {
            canvas.save();
            canvas.clipRect(panelLeft, 0, panelRight, tabBarRect.bottom);
            if (defaultSkin) {
                canvas.drawColor(2130706432);
            } else {
                canvas.drawColor(1426063360);
            }
            canvas.restore();
        }
    }

    /**
     * Draws hintText on a translucent band over the grid's bottom, except on tab 2. The paint's
     * alpha is saved and restored because strokePaint is shared with other draws.
     */
    private final void drawHint(Canvas canvas) {
        if (tabIndex == 2) {
            return;
        }
        if (hintText != null && bottomRect != null && canvas != null) {
            canvas.save();
            canvas.clipRect(bottomRect);
            int alpha = strokePaint.getAlpha();
            strokePaint.setAntiAlias(true);
            strokePaint.setTextAlign(Paint.Align.LEFT);
            // Text size is the smaller of the width per character and two thirds of the band
            // height, minus one unit; e.g. 1080/20 = 54 against 40 gives 40 − unit.
            strokePaint.setTextSize(Math.min(bottomRect.width() / hintText.length(), bottomRect.height() * 2 / 3)
                    - InputCoreManager.unitSize);
            strokePaint.setColor(panelBackColor & 0xa0ffffff);
            canvas.drawRect(bottomRect, strokePaint);
            strokePaint.setColor(itemHintColor);
            drawCenteredText(canvas, hintText, bottomRect, strokePaint);
            strokePaint.setAlpha(alpha);
            canvas.restore();
        }
    }

    /**
     * Page dots are skipped on tab 0, where the grid starts at the top of the dot row. An empty
     * store replaces the grid with the intro, and storeActive records that for touch handling.
     */
    private final void drawPageArea(Canvas canvas) {
        if (topRect != null && canvas != null && tabIndex != 0) {
            drawPageDots(canvas);
        }
        if (storeEmptyFlag) {
            drawStoreIntro(canvas);
            storeActive = true;
        } else {
            storeActive = false;
        }
        if (!storeActive && pageRect != null && canvas != null) {
            canvas.save();
            canvas.clipRect(pageRect);
            drawPageContent(canvas);
            canvas.restore();
        }
    }

    /**
     * Lays out the empty-store intro. On the left of the centre is an image 42% of the panel wide,
     * capped at 80% of the bar's top coordinate in height. On the right are two text lines and a
     * rounded "go" button as wide as the first line. The button bounds are kept for hit testing.
     */
    private void drawStoreIntro(Canvas canvas) {
        int top = tabBarRect.top;
        canvas.save();
        canvas.clipRect(pageRect);
        Paint paint = new SystemFontTextPaint();
        Bitmap bitmap = BitmapFactory.decodeResource(mResources, R.drawable.emoji_store_page);
        int imageWidth = (int) (panelWidth * 0.42);
        int imageHeight = bitmap.getHeight() * imageWidth / bitmap.getWidth();
        double maxHeight = top * 0.8;
        // Example: a 400×300 image on a 1000-pixel panel gives 420×315; with the bar at 350 the
        // cap is 280, so the width becomes 400 × 350 × 0.8 / 300 = 373.
        if (imageHeight > maxHeight) {
            imageHeight = (int) maxHeight;
            double scaledWidth = bitmap.getWidth() * top;
            imageWidth = (int) (scaledWidth * 0.8 / bitmap.getHeight());
        }
        int imageLeft = panelWidth / 2 + panelLeft - imageWidth;
        int centerY = top / 2;
        int halfHeight = imageHeight / 2;
        int imageRight = panelLeft + panelWidth / 2;
        Rect rect = new Rect(imageLeft, centerY - halfHeight, imageRight, centerY + halfHeight);
        canvas.drawBitmap(bitmap, null, rect, null);
        int gap = (int) (panelWidth * 0.04);
        paint.setTextSize(InputCoreManager.getScale() * 15.0F);
        paint.setColor(-9800059);
        if (!defaultSkin) {
            paint.setColor(unselectedColor);
        }
        paint.setAntiAlias(true);
        String intro = mResources.getString(R.string.emoji_tietu_store_intro1);
        canvas.drawText(intro, panelLeft + panelWidth / 2 + gap, rect.top + paint.getTextSize(), paint);
        String intro2 = mResources.getString(R.string.emoji_tietu_store_intro2);
        float textX = panelLeft + panelWidth / 2 + gap;
        canvas.drawText(intro2, textX, (float) (rect.top + paint.getTextSize() * 2.6), paint);
        float[] widths = new float[intro.length()];
        paint.getTextWidths(intro, widths);
        float total = 0.0F;
        for (int i = 0; i < widths.length; i++) {
            total += widths[i];
        }
        int textWidth = (int) total;
        int buttonHeight = (int) (InputCoreManager.keyboardHeight * 0.135);
        float buttonLeft = panelLeft + panelWidth / 2 + gap;
        float buttonTop = rect.centerY();
        float buttonRight = panelLeft + panelWidth / 2 + gap + textWidth;
        float buttonBottom = rect.centerY() + buttonHeight;
        storeButtonRect = new RectF(buttonLeft, buttonTop, buttonRight, buttonBottom);
        if (ThemeColors.isBlackSkinAvailable()) {
            paint.setColor(ColorPicker.getDefaultSelectedColor());
        } else if (!DeviceUtil.isCustomTheme()) {
            paint.setColor(-14184981);
        } else {
            paint.setColor(ColorPicker.getDefaultSelectedColor());
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(storeButtonRect, InputCoreManager.getScale() * 3.0F, InputCoreManager.getScale() * 3.0F, paint);
        paint.setColor(Color.WHITE);
        String go = mResources.getString(R.string.emoji_tietu_store_go);
        int left = panelLeft + panelWidth / 2 + gap;
        int buttonCenterY = rect.centerY();
        int right = panelLeft + panelWidth / 2 + gap + textWidth;
        int bottom = rect.centerY() + buttonHeight;
        drawCenteredText(canvas, go, new Rect(left, buttonCenterY, right, bottom), paint);
        canvas.restore();
    }

    /**
     * The recommend view gets the page relative to its first slot: tab 2 subtracts the fixed tietu
     * tabs, and other tabs subtract 3.
     */
    private void drawExtraPage(Canvas canvas) {
        if (extraPanel != null) {
            int index = tabIndex == 2 ? pageIndex - EmojiPkgManager.fixedTietuTabs.length : pageIndex - 3;
            extraPanel.draw(canvas, index, tabIndex, pageIndex, recommendShowing);
        }
    }

    /**
     * Fills from the dot row's top to the bar's bottom with the cell background colour, using the
     * shared paint's alpha.
     */
    private final void drawTabBackground(Canvas canvas) {
        if (canvas != null) {
            int left = topRect.left;
            int top = topRect.top;
            int right = topRect.right;
            int bottom = tabBarRect.bottom;
            Paint paint = new SystemFontTextPaint();
            paint.setAlpha(strokePaint.getAlpha());
            paint.setColor(cellBackColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Draws one dot per page, centred in the dot row. Outside the symbol collection, more than 12
     * pages are halved, rounded up to even, until 12 or fewer remain, and the current index is
     * halved with them.
     */
    private final void drawPageDots(Canvas canvas) {
        if (pageTotal <= 1) {
            return;
        }
        int current = currentDotIndex();
        int dots = pageTotal;
        if (category != EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION) {
            // Example: 30 pages become 15, rounded to 16, then 8 dots, with the current page
            // divided by 4.
            while (dots > 12) {
                dots >>= 1;
                if (dots % 2 != 0) {
                    dots++;
                }
                current >>= 1;
            }
        }
        int x = topRect.left + (topRect.width() - ((dotSize + dotGap) * dots - dotGap) >> 1);
        int y = (topRect.bottom + topRect.top - dotSize) / 2;
        for (int i = 0; i < dots; i++) {
            if (current == i) {
                selectedDotDrawable.setBounds(x, y, x + dotSize, dotSize + y);
                selectedDotDrawable.setAlpha(strokePaint.getAlpha());
                selectedDotDrawable.draw(canvas);
            } else {
                unselectedDotDrawable.setBounds(x, y, x + dotSize, dotSize + y);
                unselectedDotDrawable.setAlpha(strokePaint.getAlpha());
                unselectedDotDrawable.draw(canvas);
            }
            x = x + dotSize + dotGap;
        }
    }

    /**
     * During a fling the dot follows the nearest page, e.g. mOffset 1600 on 1000-pixel pages gives
     * (500 + 1600) / 1000 = 2; otherwise it shows currentPageIndex.
     */
    private final int currentDotIndex() {
        if (mOffset > 0 && flinging) {
            int width = pageRect.width();
            return ((width >> 1) + mOffset) / width;
        }
        return currentPageIndex;
    }

    /**
     * Asks once for camera, audio and storage permissions, recorded in emoji pref 117, when any is
     * missing. It returns true when it asked, and switchTab then stops before opening AR.
     */
    private boolean requestPermissions() {
        String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (!PrefsHolder.emojiPrefs.getBoolean(117, false) && !PermissionUtil.checkAllPermissions(permissions)) {
            PermissionManager.getInstance().request(permissions, 128, null, true);
            PrefsHolder.emojiPrefs.putBooleanAt(117, true).apply();
            return true;
        }
        return false;
    }

    /**
     * Opens the category with scroll page 0 and toLastPage false; the flag is passed on as
     * showPage's fromUser.
     */
    public void openPage(int tab, int page, boolean toLastPage) {
        showPage(tab, page, 0, false, toLastPage);
    }

    /**
     * Tapping the current tab without force closes the panel with key 4, after cancelling the AR
     * panel on tab 3. Otherwise it picks the strip position and scroll page from tabOffsets, and
     * may redirect to recommend pages. AR goes through ArPresenter; other tabs go through showPage
     * and a new keymap view. A tab statistic is logged in both cases.
     */
    public void switchTab(int tab, boolean force) {
        byte currentTab = InputCoreManager.coreSettings != null ? InputCoreManager.coreSettings.getByteValue(2592) : (byte) 0;
        if (!force && tab == currentTab && tab >= 0 && tab <= 3) {
            if (3 == tab) {
                ArMaterialPanel panel = popupController;
                if (panel != null) {
                    panel.onCancel();
                }
            }
            ImeActions.sendKey(4);
            return;
        }
        int page = tabOffsets[tab][0];
        int offset = tabOffsets[tab][1];
        // The first tab 0 visit with recommend items, while flag 2877 is set, clears the flag and
        // starts on strip position 1.
        if (InputCoreManager.emojiPkgManager.recommendItems.hasAny()
                && InputCoreManager.emojiPkgManager.recommendItems.hasItemsOfType(tab) && tab == 0
                && InputCoreManager.coreSettings != null && InputCoreManager.coreSettings.isFlagSet(2877)) {
            InputCoreManager.coreSettings.setFlag(2877, false);
            page = 1;
        }
        // A forced switch to a tab with recommend items starts at its first recommend position: 3
        // on tab 1, after the fixed tietu tabs on tab 2, and the chosen position otherwise.
        if (force && InputCoreManager.emojiPkgManager.recommendItems.hasAny()
                && InputCoreManager.emojiPkgManager.recommendItems.hasItemsOfType(tab)) {
            int firstPage = tab == 2 ? EmojiPkgManager.fixedTietuTabs.length : page;
            page = tab == 1 ? 3 : firstPage;
            offset = 0;
        }
        if (tab == 3) {
            if (InputCoreManager.imeService != null && InputCoreManager.imeService.isSearchServiceOn()) {
                InputCoreManager.imeService.clickSearch();
                InputCoreManager.imeService.imeController.update();
            }
            // If permissions were just requested, the AR view is not opened.
            if (requestPermissions()) {
                return;
            }
            InputCoreManager.coreSettings.setByteValue(2592, tab);
            ArViewSwitcher switcher = new ArViewSwitcher(InputCoreManager.imeService, getKeymapBounds());
            new ArPresenter(switcher).begin();
        } else {
            // The AR strip stores its entry in preference 81 itself; reread it so that showPage
            // saving the offsets does not put back the one loaded at reset.
            tabOffsets[3][0] = PrefsHolder.emojiPrefs.getInt(81, 0);
            showPage(tab, page, offset, false, false);
            InputCoreManager.imeService.getKeymapViewManager().clearViews();
            InputCoreManager.imeService.getKeymapViewManager().show(
                    new KeymapViewConfig(InputCoreManager.keymapX, InputCoreManager.keymapY, getKeymapBounds()));
        }
        sendTabStat(tab);
    }

    public ArMaterialPanel getPopupController() {
        return popupController;
    }

    /**
     * Sets recommendShowing when the strip position falls on one of the tab's recommend pages,
     * creating the recommend view if needed. Tab 0 uses positions 1..n, tab 1 uses 3..n+2, and tab
     * 2 starts after the fixed tietu tabs. The page itself is returned unchanged.
     */
    private int adjustForExtra(int tab, int page) {
        recommendShowing = false;
        if (tab == 2 && EmojiRecommendView.isDataReady()) {
            if (extraPanel == null) {
                extraPanel = new EmojiRecommendView(pageRect, this);
            }
            int index = page - EmojiPkgManager.fixedTietuTabs.length;
            int itemCount = extraPanel.getItemCount(tab);
            if (itemCount > 0 && index < itemCount && index >= 0) {
                recommendShowing = true;
            }
        }
        if (tab == 1 && EmojiRecommendView.isDataReady()) {
            if (extraPanel == null) {
                extraPanel = new EmojiRecommendView(pageRect, this);
            }
            int itemCount = extraPanel.getItemCount(tab);
            // Example: with 2 recommend items on tab 1, positions 3 and 4 are recommend pages.
            if (itemCount > 0 && page < itemCount + 3 && page >= 3) {
                recommendShowing = true;
            }
        }
        if (tab == 0 && EmojiRecommendView.isDataReady()) {
            if (extraPanel == null) {
                extraPanel = new EmojiRecommendView(pageRect, this);
            }
            int itemCount = extraPanel.getItemCount(tab);
            if (itemCount > 0 && page < itemCount + 1 && page > 0) {
                recommendShowing = true;
            }
        }
        return page;
    }

    /**
     * Clamps tab and page, maps the strip position to a category index by skipping recommend
     * pages, and saves the position. It then rebuilds everything for that category in the order
     * below. The offset argument is a scroll page index, and toLastPage overrides it.
     */
    public void showPage(int tab, int page, int offset, boolean toLastPage, boolean fromUser) {
        if (tab < 0) {
            tab = 0;
        }
        if (page < 0) {
            page = 0;
        }
        if (tab >= InputCoreManager.emojiPkgManager.categoryIds.size()) {
            tab = InputCoreManager.emojiPkgManager.categoryIds.size() - 1;
        }
        int selected = adjustForExtra(tab, page);
        int recommendSize = InputCoreManager.emojiPkgManager.recommendItems.getItems(tab).size();
        countTietuShown(tab, selected);
        int index;
        if (!recommendShowing) {
            int categorySize = InputCoreManager.emojiPkgManager.categoryIds.get(tab).size();
            if (tab == 2) {
                // Past the recommend block, positions shift back by its size, e.g. 2 fixed tabs, 3
                // recommends and position 6 give index 3.
                if (selected >= EmojiPkgManager.fixedTietuTabs.length + recommendSize) {
                    index = selected - recommendSize;
                } else {
                    index = selected;
                }
                if (index >= categorySize) {
                    index = categorySize - 1;
                }
                // Opening tietu index 1 also checks for newer recommend data and records that the
                // recommend page has been seen.
                if (index == 1) {
                    syncTietuRecommend(true);
                    PrefsHolder.emojiPrefs.putBoolean("pref_key_tietu_recommend_has_shown", true);
                }
            } else {
                index = selected;
            }
            if (tab == 1) {
                // Example: recommendSize 2 and position 6 give index 4; position 2 stays 2.
                if (index >= recommendSize + 3) {
                    index -= recommendSize;
                }
                if (index >= categorySize) {
                    index = categorySize - 1;
                }
            }
            if (tab == 0) {
                if (index >= recommendSize + 1) {
                    index -= recommendSize;
                }
                if (index >= categorySize) {
                    index = categorySize - 1;
                }
                // The first emoji category always opens on its first scroll page.
                if (index == 0) {
                    offset = 0;
                }
                showFirstTimeHint();
            }
        } else {
            // A recommend page logs its item and marks it expired instead of resolving a category
            // index.
            int extraIndex = extraIndex(tab, selected);
            reportSymbolUse(tab, extraIndex, fromUser);
            InputCoreManager.emojiPkgManager.recommendItems.markExpired(tab, extraIndex);
            index = selected;
        }
        InputCoreManager.coreSettings.setByteValue(2592, tab);
        InputCoreManager.coreSettings.setByteValue(2593, selected);
        tabOffsets[tab][0] = selected;
        tabOffsets[tab][1] = offset;
        targetOffset = -1;
        mOffset = 0;
        resetFling();
        tabIndex = tab;
        pageIndex = index;
        selectedCell = selected;
        resetTouch();
        // The category must be resolved first, because layout, backgrounds, page building and
        // statistics all switch on it.
        resolveCategory(tab, index);
        layoutPageRects();
        sendCategoryStat();
        updateHint(tab, index);
        loadCellBackgrounds();
        // Sets pageTotal, which computeScrollTarget clamps against, so it must come before it.
        buildPages();
        computeScrollTarget(offset, toLastPage);
        stopRepeat();
        saveTabOffsets();
        // Tab 2 with no categories and no recommend items shows the store intro.
        if (tab == 2) {
            if (InputCoreManager.emojiPkgManager.categoryIds.get(tabIndex).size() <= 0
                    && !InputCoreManager.emojiPkgManager.recommendItems.hasItemsOfType(tabIndex)) {
                storeEmptyFlag = true;
            } else {
                storeEmptyFlag = false;
            }
        } else {
            storeEmptyFlag = false;
        }
        sendCategoryShow(tab, category);
    }

    /**
     * Counts tab 1 visits to position 2 while flag 2810 is set; clean() reads the count.
     */
    private void countTietuShown(int tab, int page) {
        if (tab == 1 && page == 2 && InputCoreManager.coreSettings.isFlagSet(2810)) {
            recommendShowCount++;
        }
    }

    /**
     * Short ids are parsed as DefaultEmoji ordinals, e.g. "7" selects values()[7]; longer ids and
     * recommend pages fall back to per-tab download or recommend categories. A tab 0 long id
     * leaves the category unchanged.
     */
    private void resolveCategory(int tab, int page) {
        String id;
        if (!recommendShowing && page >= 0) {
            id = InputCoreManager.emojiPkgManager.categoryIds.get(tab).get(page);
        } else {
            id = null;
        }
        if (!TextUtils.isEmpty(id) && id.length() <= 2) {
            category = EmojiPkgManager.DefaultEmoji.values()[Integer.valueOf(id).intValue()];
        } else if (recommendShowing) {
            category = EmojiPkgManager.DefaultEmoji.TIETU_RECOMMENT_TYPE;
        } else if (tab == 2) {
            category = EmojiPkgManager.DefaultEmoji.TIETU_DOWNLOAD;
        } else if (tab == 1) {
            category = EmojiPkgManager.DefaultEmoji.SYM_DOWNLOAD;
        } else if (tab == 3) {
            category = EmojiPkgManager.DefaultEmoji.AR_RECOMMEND;
        }
    }

    /**
     * Picks the scroll page, which is the saved one on first show, the last one, or the requested
     * one. It clamps it to 0..pageTotal−1, sets mOffset and targetOffset to that page's start, and
     * loads the current and next buffers. Recommend pages skip all of this.
     */
    private void computeScrollTarget(int page, boolean toLastPage) {
        if (!recommendShowing) {
            if (firstInit) {
                firstInit = false;
                currentPageIndex = tabOffsets[tabIndex][1];
                if (currentPageIndex < 0) {
                    currentPageIndex = 0;
                } else if (currentPageIndex > pageTotal - 1) {
                    currentPageIndex = pageTotal - 1;
                }
                mOffset = currentPageIndex * pageRect.width();
                targetOffset = mOffset;
            } else if (toLastPage) {
                // Example: pageTotal 3 with a requested page of 5 gives page 2 and mOffset 2 ×
                // page width.
                currentPageIndex = pageTotal - 1;
                if (currentPageIndex < 0) {
                    currentPageIndex = 0;
                } else if (currentPageIndex > pageTotal - 1) {
                    currentPageIndex = pageTotal - 1;
                }
                mOffset = currentPageIndex * pageRect.width();
                targetOffset = mOffset;
            } else {
                currentPageIndex = page;
                if (currentPageIndex < 0) {
                    currentPageIndex = 0;
                } else if (currentPageIndex > pageTotal - 1) {
                    currentPageIndex = pageTotal - 1;
                }
                mOffset = currentPageIndex * pageRect.width();
                targetOffset = mOffset;
            }
            // An empty category makes pageTotal − 1 equal to −1, so the clamps above end at −1;
            // this resets to page 0.
            if (currentPageIndex < 0) {
                currentPageIndex = 0;
                mOffset = 0;
                targetOffset = 0;
            }
            // Async loading fills the two fresh buffers from buildPages as one batch; readers wait
            // on mLock until it completes.
            if (asyncLoad) {
                List<Callable<Object>> tasks = new ArrayList<>();
                tasks.add(this::loadCurrentPageTask);
                tasks.add(this::loadNextPageTask);
                pendingTaskId = taskRunner.submitBatch(tasks);
            } else {
                currentPage = getPage(currentPageIndex);
                nextPage = getPage(currentPageIndex + 1);
            }
        }
    }

    private Object loadCurrentPageTask() throws Exception {
        fillPage(currentPage, currentPageIndex);
        return true;
    }

    private Object loadNextPageTask() throws Exception {
        fillPage(nextPage, currentPageIndex + 1);
        return true;
    }

    /**
     * Converts a strip position into a recommend item index, e.g. position 5 with 4 categories
     * gives item 1, clamped into the item list.
     */
    private int extraIndex(int tab, int page) {
        int index = page - InputCoreManager.emojiPkgManager.categoryIds.get(tab).size();
        if (index < 0) {
            index = 0;
        } else if (index >= InputCoreManager.emojiPkgManager.recommendItems.getItems(tab).size()) {
            index = InputCoreManager.emojiPkgManager.recommendItems.getItems(tab).size() - 1;
        }
        return index;
    }

    /**
     * Logs event type 1 for items of info type 1, and additionally type 2 when the page was opened
     * by the user.
     */
    private void reportSymbolUse(int tab, int index, boolean fromUser) {
        EmojiRecommendStore.RecommendItem item =
                (EmojiRecommendStore.RecommendItem) InputCoreManager.emojiPkgManager.recommendItems.getItems(tab).get(index);
        if (item.info != null && item.info.type == 1) {
            if (fromUser) {
                EventLog.getInstance().logEvent(2, item.info.statType, item.info.statName, item.info.statValue, item.info.uid);
            }
            EventLog.getInstance().logEvent(1, item.info.statType, item.info.statName, item.info.statValue, item.info.uid);
        }
    }

    /**
     * Tabs 0–2 keep their two values in byte-sized core settings; tab 3 keeps them in emoji prefs
     * 81 and 82. saveTabOffsets writes the same keys.
     */
    private void loadTabOffsets() {
        tabOffsets[0][0] = InputCoreManager.coreSettings.getByteValue(2598);
        tabOffsets[0][1] = InputCoreManager.coreSettings.getByteValue(2596);
        tabOffsets[1][0] = InputCoreManager.coreSettings.getByteValue(2599);
        tabOffsets[1][1] = InputCoreManager.coreSettings.getByteValue(2601);
        tabOffsets[2][0] = InputCoreManager.coreSettings.getByteValue(2600);
        tabOffsets[2][1] = InputCoreManager.coreSettings.getByteValue(2602);
        PreferenceStore emojiPrefs = PrefsHolder.emojiPrefs;
        tabOffsets[3][0] = emojiPrefs.getInt(81, 0);
        tabOffsets[3][1] = emojiPrefs.getInt(82, 0);
    }

    /**
     * Called on every page change, so the saved positions always match the last viewed page.
     */
    private void saveTabOffsets() {
        InputCoreManager.coreSettings.setByteValue(2598, tabOffsets[0][0]);
        InputCoreManager.coreSettings.setByteValue(2596, tabOffsets[0][1]);
        InputCoreManager.coreSettings.setByteValue(2599, tabOffsets[1][0]);
        InputCoreManager.coreSettings.setByteValue(2601, tabOffsets[1][1]);
        InputCoreManager.coreSettings.setByteValue(2600, tabOffsets[2][0]);
        InputCoreManager.coreSettings.setByteValue(2602, tabOffsets[2][1]);
        PreferenceStore emojiPrefs = PrefsHolder.emojiPrefs;
        emojiPrefs.putIntAt(81, tabOffsets[3][0]);
        emojiPrefs.putIntAt(82, tabOffsets[3][1]);
        emojiPrefs.apply();
    }

    /**
     * Tab 0 lets the grid cover the dot row, collapses the add handle and runs the strip up to the
     * delete button. Tabs 1 and 2 keep the dot row, show the handle and fit the strip between
     * handle and back. Tab 3 collapses the handle and extends the strip to the right edge.
     */
    private void layoutPageRects() {
        switch (tabIndex) {
            case 0:
                pageRect.set(pageRect.left, topRect.top, pageRect.right, pageRect.bottom);
                handleRect.set(handleRect.left, handleRect.top, handleRect.left, handleRect.bottom);
                tabBarRect.set(panelLeft, tabBarRect.top, deleteRect.left, tabBarRect.bottom);
                break;
            case 1:
            case 2:
                pageRect.set(pageRect.left, topRect.bottom, pageRect.right, pageRect.bottom);
                handleRect.set(panelLeft, handleRect.top, (int) (panelLeft + panelWidth / 7.7F), handleRect.bottom);
                tabBarRect.set(handleRect.right, tabBarRect.top, backRect.left, backRect.bottom);
                break;
            case 3:
                pageRect.set(pageRect.left, topRect.bottom, pageRect.right, pageRect.bottom);
                handleRect.set(handleRect.left, handleRect.top, handleRect.left, handleRect.bottom);
                tabBarRect.set(panelLeft, tabBarRect.top, backRect.right, backRect.bottom);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a short-code statistic for the emoji group and three symbol categories; other
     * categories send nothing.
     */
    private final void sendCategoryStat() {
        int code;
        switch (category) {
            case EMOJI_ACTIVITY:
            case EMOJI_FOOD:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
                code = 300;
                break;
            case SYM_CHAR_DAZHAOHU:
                code = 316;
                break;
            case SYM_GROUPCHAR:
                code = 308;
                break;
            case SYM_WHALE:
                code = 304;
                break;
            default:
                code = -1;
                break;
        }
        if (code > 0) {
            InputCoreManager.coreSettings.sendShortCode((short) code);
        }
    }

    /**
     * Picks cell backgrounds and helper icons for the category: emoji get a focus patch and the
     * delete icon, symbols get normal and focus patches, the collection adds the add and settings
     * icons, and AR adds the create and live2d marks.
     */
    private final void loadCellBackgrounds() {
        clearCellDrawables();
        Bitmap normal = null;
        Bitmap focus;
        switch (category) {
            case EMOJI_ACTIVITY:
            case EMOJI_FOOD:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_SYMBOL:
            case EMOJI_FLAG: {
                focus = BitmapFactory.decodeResource(mResources, R.drawable.emoji_diy_bg_focus);
                Bitmap delete = scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.emoji_del));
                deleteDrawable = new BitmapDrawable(mResources, delete);
                break;
            }
            case SYM_CHAR_DAZHAOHU:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
            case SYM_RECENT:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_DOWNLOAD:
                focus = BitmapFactory.decodeResource(mResources, R.drawable.emoji_cell_focus_bkg);
                normal = BitmapFactory.decodeResource(mResources, R.drawable.emoji_cell_bkg);
                break;
            case SYM_CHAR_COLLECTION: {
                focus = BitmapFactory.decodeResource(mResources, R.drawable.emoji_cell_focus_bkg);
                normal = BitmapFactory.decodeResource(mResources, R.drawable.emoji_cell_bkg);
                Bitmap add = scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.sym_add_plus));
                addCellDrawable = new BitmapDrawable(mResources, add);
                addCellDrawable.setColorFilter(tintFilter);
                Bitmap setting = scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.emoji_diy_setting));
                settingCellDrawable = new BitmapDrawable(mResources, setting);
                settingCellDrawable.setColorFilter(tintFilter);
                break;
            }
            case TIETU_DOWNLOAD:
                focus = BitmapFactory.decodeResource(mResources, R.drawable.emoji_diy_bg_focus);
                break;
            case AR_RECOMMEND: {
                Bitmap live2d = scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.live_2d));
                live2dDrawable = new BitmapDrawable(mResources, live2d);
            }
            // fall through: the recommend page also needs the "create" drawable
            case AR_MYEMOJI: {
                focus = BitmapFactory.decodeResource(mResources, R.drawable.emoji_diy_bg_focus);
                Bitmap create = scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.ar_create));
                arCreateDrawable = new BitmapDrawable(mResources, create);
                break;
            }
            default:
                focus = null;
                break;
        }
        buildNinePatches(normal, focus);
    }

    /**
     * On the default skin the patches are used as loaded. Other skins replace the normal cell with
     * a transparent cell whose border is drawn in cellBorderColor, and the focus patch with an
     * alpha mask painted in the pressed colour.
     */
    private void buildNinePatches(Bitmap normal, Bitmap focus) {
        int i = 48;
        if (normal != null) {
            if (!defaultSkin) {
                Paint paint = new SystemFontTextPaint();
                byte[] ninePatchChunk = normal.getNinePatchChunk();
                // Rewrite every segment color in the chunk to "transparent" so only the border is drawn.
                int index = 48;
                while (index < ninePatchChunk.length) {
                    ninePatchChunk[index++] = 1;
                    ninePatchChunk[index++] = 0;
                    ninePatchChunk[index++] = 0;
                    ninePatchChunk[index++] = 0;
                }
                Bitmap bitmap = Bitmap.createBitmap(normal.getWidth(), normal.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Rect rect = new Rect(0, 0, normal.getWidth(), normal.getHeight());
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect, paint);
                paint.setStrokeWidth(2.0F);
                paint.setColor(cellBorderColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rect, paint);
                // The bitmap was drawn to the source's size, so the rewritten chunk's stretch
                // regions still line up with it.
                cellNinePatch = new NinePatch(bitmap, ninePatchChunk, null);
            } else {
                cellNinePatch = new NinePatch(normal, normal.getNinePatchChunk(), null);
            }
        }
        if (focus != null) {
            if (!defaultSkin) {
                byte[] ninePatchChunk = focus.getNinePatchChunk();
                while (i < ninePatchChunk.length) {
                    ninePatchChunk[i++] = 1;
                    ninePatchChunk[i++] = 0;
                    ninePatchChunk[i++] = 0;
                    ninePatchChunk[i++] = 0;
                }
                // extractAlpha keeps only the shape, and the paint set below supplies the colour.
                focusNinePatch = new NinePatch(focus.extractAlpha(), ninePatchChunk, null);
                Paint paint = new SystemFontTextPaint();
                paint.setColor(selectedBackgroundColor);
                focusNinePatch.setPaint(paint);
            } else {
                focusNinePatch = new NinePatch(focus, focus.getNinePatchChunk(), null);
            }
        }
    }

    /**
     * Called before a category switch loads its own cell drawables, so a previous category's
     * patches are not reused.
     */
    private void clearCellDrawables() {
        deleteDrawable = null;
        extraDrawable = null;
        normalDrawable = null;
        cellNinePatch = null;
        focusNinePatch = null;
    }

    /**
     * Clears per-category package data before loadCategoryData sets what the new category needs.
     */
    private void clearSymbolData() {
        tietuPairs = null;
        pendingFilePairs = null;
        symPkgInfo = null;
        tietuDescs = null;
    }

    /**
     * Shrinks by getScale / baseScale only when that ratio is below 1 (e.g. 2.0 / 3.0 draws at two
     * thirds); it never enlarges, and it returns null for null.
     */
    private final Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (InputCoreManager.getScale() == InputCoreManager.baseScale) {
                return bitmap;
            }
            float scale = InputCoreManager.getScale() / InputCoreManager.baseScale;
            if (scale >= 1.0F) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return null;
    }

    /**
     * Waits for pending batches on tabs 0 and 2, whose pages load asynchronously. It draws the
     * current page shifted by mOffset within its page and the next page one width to the right,
     * then advances the snap animation one step per frame.
     */
    private final void drawPageContent(Canvas canvas) {
        int tab = tabIndex;
        if (tab == 0 || tab == 2) {
            synchronized (mLock) {
                while (!taskRunner.allBatchesDone()) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {}
                }
            }
        }
        if (currentPage != null && canvas != null) {
            int offset = mOffset % pageRect.width();
            drawPage(canvas, currentPage, offset);
            if (currentPage.getIndex() != pageTotal - 1) {
                PageData next = nextPage;
                if (next != null) {
                    drawPage(canvas, next, offset - pageRect.width());
                }
            }
            if (flinging && flingOffsets != null) {
                // Each frame applies the next precomputed offset and requests another frame; after
                // 8 steps or on reaching the target, the fling ends and the page index is
                // refreshed without reloading.
                if (mOffset != targetOffset && flingStep < 8) {
                    mOffset = (int) flingOffsets[flingStep];
                    flingStep++;
                    ImeActions.update();
                } else {
                    flinging = false;
                    flingStep = 0;
                    flingOffsets = null;
                    updatePageIndex(false);
                }
            }
        }
    }

    /**
     * Draws one page shifted left by offset. A page at rest is drawn only if it is the page
     * targetOffset points at. Cells entirely outside the panel are skipped, and drawables are
     * fitted into their backgrounds.
     */
    private final void drawPage(Canvas canvas, PageData page, int offset) {
        if (offset == 0 || Math.abs(offset) == pageCellWidth) {
            int targetPage = targetOffset / pageCellWidth;
            if (page.getIndex() != targetPage && offset == 0) {
                return;
            }
            if (page.getIndex() == targetPage && offset != 0) {
                offset = 0;
            }
        }
        // An empty recent tietu list shows a hint instead of cells.
        if (category == EmojiPkgManager.DefaultEmoji.TIETU_RECENT && tietuRecent.getTietuInfos().size() == 0) {
            drawRecentHint(canvas);
            return;
        }
        for (int i = 0; i < page.getCells().length; i++) {
            if (page.getCells()[i] != null && page.getCells()[i].drawable != null) {
                EmojiCell cell = page.getCells()[i];
                if (cell.rect != null) {
                    Rect rect = new Rect(cell.drawBounds);
                    rect.offset(-offset, 0);
                    if (rect.right >= panelLeft && rect.left <= panelRight) {
                        Rect background = drawCell(canvas, cell, offset);
                        BitmapDrawable drawable = cell.drawable;
                        if (drawable != null) {
                            // A recycled bitmap ends the whole page draw, leaving later cells
                            // undrawn for this frame.
                            if (drawable.getBitmap().isRecycled()) {
                                return;
                            }
                            // A drawable larger than its background is fitted with its aspect
                            // kept; e.g. 100×120 into 80×80 scales by 0.667 to 66×80, centred by
                            // 17 and 20 pixels.
                            if (background != null && (background.height() < rect.height() || background.width() < rect.width())) {
                                float backgroundWidth = background.width();
                                float backgroundHeight = background.height();
                                float width = rect.width();
                                float height = rect.height();
                                float min = Math.min(backgroundWidth / width, backgroundHeight / height);
                                int scaledWidth = (int) (width * min);
                                int scaledHeight = (int) (min * height);
                                rect.left = (int) (rect.left + (width - scaledWidth) / 2.0F);
                                rect.right = rect.left + scaledWidth;
                                rect.top = (int) (rect.top + (height - scaledHeight) / 2.0F);
                                rect.bottom = rect.top + scaledHeight;
                            }
                            drawable.setBounds(rect);
                            drawable.draw(canvas);
                            if (!TextUtils.isEmpty(cell.desc) && !tietuEditable) {
                                // The description baseline sits 5 scale units below the cell,
                                // offset by the font ascent so the text starts there.
                                float y = cell.rect.bottom + InputCoreManager.getScale() * 5.0F - textPaint.getFontMetrics().ascent;
                                canvas.drawText(cell.desc, rect.centerX(), y, textPaint);
                            }
                            if (category == EmojiPkgManager.DefaultEmoji.AR_RECOMMEND && cell.isLive2d) {
                                BitmapDrawable live2d = live2dDrawable;
                                if (live2d != null) {
                                    int intrinsicWidth = live2d.getIntrinsicWidth();
                                    int left = rect.right - intrinsicWidth / 4 * 3;
                                    int top = (int) (rect.top + InputCoreManager.density * 4.0F);
                                    live2dDrawable.setBounds(left, top, left + intrinsicWidth, intrinsicWidth + top);
                                    live2dDrawable.draw(canvas);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Paint and rectangle are built once; the hint is centred in a band 140 scale units tall at
     * the grid's top.
     */
    private void drawRecentHint(Canvas canvas) {
        if (hintPaint == null) {
            hintPaint = new Paint();
            hintPaint.setAntiAlias(true);
            hintPaint.setTextAlign(Paint.Align.CENTER);
            hintPaint.setColor(recentHintColor);
            hintPaint.setTextSize(InputCoreManager.getScale() * 16.0F);
        }
        if (recentHintRect == null) {
            int height = (int) (InputCoreManager.getScale() * 70.0F * 2.0F);
            recentHintRect = new Rect(pageRect.left, pageRect.top, pageRect.right, pageRect.top + height);
        }
        drawCenteredText(canvas, InputCoreManager.getApplication().getResources().getString(R.string.tietu_recent_hint),
                recentHintRect, hintPaint);
    }

    /**
     * Breaks text into fixed-count chunks from the average character width plus 1. The first
     * baseline is at 0.9 × text size, and each next line is 17/15 of the size lower.
     */
    public final void drawWrappedText(Canvas canvas, String s, Paint paint, Rect rect) {
        if (canvas != null) {
            paint.setTextAlign(Paint.Align.LEFT);
            int length = s.length();
            // Example: 20 characters measuring 300 give a width of 16, so a 100-wide rect holds 6
            // per line and the text takes 4 lines.
            int charWidth = (int) (paint.measureText(s) / length) + 1;
            int charsPerLine = rect.width() / charWidth;
            int y = (int) (paint.getTextSize() * 9.0F / 10.0F);
            int end;
            for (int start = 0; start < length; start = end) {
                end = start + charsPerLine;
                if (end > length) {
                    end = length;
                }
                canvas.drawText(s.substring(start, end), rect.left, rect.top + y, paint);
                y = (int) (y + paint.getTextSize() * 17.0F / 15.0F);
            }
        }
    }

    /**
     * Null text or rect gives null; otherwise the text is rendered into a bitmap fitted to the
     * rect's width.
     */
    private final Bitmap renderTextBitmap(String s, Rect rect) {
        if (rect != null && s != null) {
            return renderTextBitmapSized(s, rect.width(), rect.height());
        }
        return null;
    }

    /**
     * Renders symbol text one line per newline. The size is shrunk until the widest line fits
     * width, and the bitmap is sized to that line and the line count. Text shrunk to less than
     * half its width turns bold, and whale symbols get a nine-patch background with smaller black
     * text.
     */
    private final Bitmap renderTextBitmapSized(String s, int width, int height) {
        if (s == null) {
            return null;
        }
        String[] lines = s.split("\n", 0);
        Paint paint = new SystemFontTextPaint();
        paint.setTextSize(symbolTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        if (!defaultSkin) {
            paint.setColor(unselectedColor & 0xccffffff);
        }
        paint.setTypeface(Typeface.DEFAULT);
        String longest = "";
        float maxWidth = 0.0F;
        for (String line : lines) {
            float measureText = paint.measureText(line);
            if (measureText > maxWidth) {
                longest = line;
                maxWidth = measureText;
            }
        }
        // Example: a 300-pixel line at size 15 in a width of 200 becomes size (int)(15 × 200 / 300
        // − 1) = 9.
        fitTextSize(width, maxWidth, paint);
        int longestWidth = (int) paint.measureText(longest);
        // Bold is used only when the fitted width is under half the original.
        if (maxWidth > longestWidth << 1) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        float textWidth = longestWidth;
        float textHeight = paint.getTextSize() * lines.length * 16.0F / 15.0F;
        int bitmapWidth = (int) textWidth;
        int bitmapHeight = (int) textHeight;
        Rect rect = new Rect(0, 0, bitmapWidth + 1, bitmapHeight + 1);
        if (rect.width() > 0 && rect.height() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int y = (int) (paint.getTextSize() * 9.0F / 10.0F);
            float rectWidth = rect.width();
            float textSize = symbolTextSize;
            int x = (int) ((rectWidth - textWidth * textSize / textSize) / 2.0F);
            if (category == EmojiPkgManager.DefaultEmoji.SYM_WHALE) {
                if (whaleNinePatch == null) {
                    Bitmap background = BitmapFactory.decodeResource(mResources, R.drawable.emoji_clip_whalebkg);
                    whaleNinePatch = new NinePatch(background, background.getNinePatchChunk(), null);
                }
                whaleNinePatch.draw(canvas, new Rect(0, 0, bitmapWidth, bitmapHeight));
                paint.setColor(Color.BLACK);
                paint.setTextSize(paint.getTextSize() * 0.8F);
                x = (int) (x + paint.getTextSize() / 2.0F);
            }
            for (String line : lines) {
                float lineY = y;
                canvas.drawText(line, x, lineY, paint);
                y = (int) (lineY + paint.getTextSize() * 16.0F / 15.0F);
            }
            canvas.save();
            canvas.restore();
            return bitmap;
        }
        return null;
    }

    /**
     * Shrinks the paint proportionally, minus 1, only when the text is wider than the space.
     */
    private final void fitTextSize(int width, float textWidth, Paint paint) {
        float available = width;
        if (textWidth > available) {
            paint.setTextSize((int) (paint.getTextSize() * available / textWidth - 1.0F));
        }
    }

    /**
     * Marks no touch and no touched cell.
     */
    private final void resetTouch() {
        touchX = -1;
        touchY = -1;
        touchedCellId = -1;
    }

    /**
     * Records the touch and looks up the cell under it for touchedCellId.
     */
    private final void setTouch(int x, int y) {
        touchX = x;
        touchY = y;
        findCellAt();
    }

    /**
     * Converts the touch to page coordinates by adding the in-page scroll. It waits for pending
     * loads, then searches whichever buffer holds currentPageIndex and stores the first cell
     * containing the point.
     */
    private final void findCellAt() {
        int x = mOffset % pageRect.width() + touchX;
        int y = touchY;
        synchronized (mLock) {
            while (!taskRunner.allBatchesDone()) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {}
            }
        }
        PageData current = currentPage;
        if (current == null) {
            return;
        }
        for (EmojiCell cell : (current.getIndex() == currentPageIndex ? currentPage : nextPage).getCells()) {
            if (cell != null && cell.rect != null && cell.rect.contains(x, y)) {
                touchedCellId = cell.index;
                return;
            }
        }
    }

    /**
     * Draws a cell's background and returns its shifted bounds for drawPage to fit the drawable
     * into. AR recommend cells get a filled, outlined circle, and a pressed cell gets the focus
     * patch unless it is a function cell.
     */
    private final Rect drawCell(Canvas canvas, EmojiCell cell, int offset) {
        if (cell != null && cell.rect != null) {
            Rect rect = new Rect(cell.rect);
            rect.offset(-offset, 0);
            if (category == EmojiPkgManager.DefaultEmoji.AR_RECOMMEND) {
                int centerX = rect.left + rect.width() / 2;
                int centerY = rect.top + rect.height() / 2;
                float radius = rect.width() * 1.0F / 2.0F;
                strokePaint.setColor(-1315861);
                Paint.Style style = strokePaint.getStyle();
                strokePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY, radius, strokePaint);
                strokePaint.setColor(-2500135);
                strokePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, radius, strokePaint);
                strokePaint.setStyle(style);
                return rect;
            }
            if (ImeSettings.showPressedCell && touchedCellId > -1) {
                if (cell.index == touchedCellId && touchAllowed) {
                    NinePatch focus = focusNinePatch;
                    if (focus != null && (touchedCellId & 0xff0000) != 983040) {
                        focus.draw(canvas, rect);
                    }
                    return rect;
                }
            }
            NinePatch background = cellNinePatch;
            if (background != null) {
                background.draw(canvas, rect);
            }
            return rect;
        }
        return null;
    }

    /**
     * Clears the buffers, sizes the grid, loads the category and then either allocates two empty
     * buffers for asynchronous filling or takes the first two split pages. loadCategoryData has
     * just reset currentPageIndex to 0.
     */
    private final void buildPages() {
        clearPages();
        computeGrid();
        computeCellInsets();
        loadCategoryData();
        if (asyncLoad) {
            EmojiCell[] cells = new EmojiCell[cellsPerPage];
            int i = 0;
            for (int j = 0; j < cells.length; j++) {
                cells[j] = new EmojiCell();
            }
            currentPage = new SimplePageData(cells);
            layoutPage(currentPage);
            EmojiCell[] nextCells = new EmojiCell[cellsPerPage];
            for (; i < nextCells.length; i++) {
                nextCells[i] = new EmojiCell();
            }
            nextPage = new SimplePageData(nextCells);
            layoutPage(nextPage);
        } else if (!pages.isEmpty()) {
            currentPage = pages.get(currentPageIndex);
            layoutCells(currentPage);
            int size = pages.size();
            int index = currentPageIndex;
            if (size > index + 1) {
                index++;
                nextPage = pages.get(index);
                layoutCells(nextPage);
            } else {
                nextPage = null;
            }
        }
    }

    /**
     * Rows × columns per category: emoji 4×8 in portrait and 3×11 in landscape, symbols 4×4,
     * everything else 2×4.
     */
    private final void computeGrid() {
        switch (category) {
            case EMOJI_ACTIVITY:
            case EMOJI_FOOD:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
                if (InputCoreManager.isPortrait) {
                    rowCount = 4;
                    columnCount = 8;
                    break;
                }
                rowCount = 3;
                columnCount = 11;
                break;
            case SYM_CHAR_DAZHAOHU:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
            case SYM_RECENT:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_DOWNLOAD:
            case SYM_CHAR_COLLECTION:
                rowCount = 4;
                columnCount = 4;
                break;
            case AR_RECOMMEND:
            case AR_MYEMOJI:
            case AR_MANAGER:
                rowCount = 2;
                columnCount = 4;
                break;
            default:
                rowCount = 2;
                columnCount = 4;
                break;
        }
        cellsPerPage = rowCount * columnCount;
    }

    /**
     * Margins around each cell as fractions of the grid size, e.g. portrait symbols on a
     * 1080-pixel grid get 36 horizontally. Only the tietu download and AR "mine" pages add extra
     * padding.
     */
    private final void computeCellInsets() {
        cellInsetX = 0;
        cellInsetY = 0;
        cellPaddingX = 0;
        cellPaddingY = 0;
        switch (category) {
            case SYM_CHAR_DAZHAOHU:
            case SYM_RECENT:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_DOWNLOAD:
            case SYM_CHAR_COLLECTION:
                if (InputCoreManager.isPortrait) {
                    cellInsetX = (int) (pageCellWidth * 0.034F);
                    cellInsetY = (int) (pageCellHeight * 0.045F);
                    break;
                }
                cellInsetX = (int) (pageCellWidth * 0.035F);
                cellInsetY = (int) (pageCellHeight * 0.028F);
                break;
            case SYM_GROUPCHAR:
                cellInsetX = (int) (pageCellWidth * 0.05F);
                cellInsetY = (int) (pageCellHeight * 0.05F);
                break;
            case SYM_WHALE:
                if (InputCoreManager.isPortrait) {
                    cellInsetX = (int) (pageCellWidth * 0.06F);
                    cellInsetY = (int) (pageCellHeight * 0.07F);
                    break;
                }
                cellInsetX = (int) (pageCellWidth * 0.05F);
                cellInsetY = (int) (pageCellHeight * 0.03F);
                break;
            case TIETU_DOWNLOAD:
            case AR_MYEMOJI:
                cellInsetX = (int) (pageCellWidth * 0.03F);
                cellInsetY = (int) (pageCellHeight * 0.03F);
                cellPaddingX = (int) (pageCellWidth * 0.02F);
                cellPaddingY = (int) (pageCellHeight * 0.02F);
                break;
            default:
                if (InputCoreManager.isPortrait) {
                    cellInsetX = (int) (pageCellWidth * 0.02F);
                    cellInsetY = cellInsetX;
                    break;
                }
                cellInsetX = (int) (pageCellWidth * 0.015F);
                cellInsetY = (int) (pageCellHeight * 0.015F);
                break;
        }
    }

    /**
     * Clears and detaches both buffers after pending fills finish; their index −1 marks them as
     * holding no page.
     */
    private final void clearPages() {
        synchronized (mLock) {
            while (!taskRunner.allBatchesDone()) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {}
            }
        }
        PageData current = currentPage;
        if (current != null) {
            current.clear();
            currentPage.setCells(null);
            currentPage.setIndex(-1);
        }
        PageData next = nextPage;
        if (next != null) {
            next.clear();
            nextPage.setCells(null);
            nextPage.setIndex(-1);
        }
        currentPage = null;
        nextPage = null;
    }

    /**
     * Positions split pages: each cell starts at its grid position times the column or row size
     * and spans the columns and rows of its CellType. Other page types are left alone.
     */
    private final void layoutCells(PageData page) {
        if (page instanceof PositionedPageData) {
            int left = pageRect.left;
            int top = pageRect.top;
            cellWidth = pageRect.width() / columnCount;
            cellHeight = pageRect.height() / rowCount;
            PositionedPageData positioned = (PositionedPageData) page;
            EmojiCell[] cells = positioned.getCells();
            CellPosition[] positions = positioned.getPositions();
            for (int i = 0; i < cells.length; i++) {
                int columns = cells[i].getCellType().getColumn();
                int rows = cells[i].getCellType().getRow();
                int x = positions[i].getX() * cellWidth + left;
                int y = positions[i].getY() * cellHeight + top;
                page.getCells()[i].rect = new Rect(x, y, cellWidth * columns + x, cellHeight * rows + y);
            }
        }
    }

    /**
     * Tab 2 and tab 3 use the square-cell layouts; the other tabs get a uniform grid with each
     * cell inset by the margins on both sides. A new cell is created per slot, and the row wraps
     * after the last column.
     */
    private final void layoutPage(PageData page) {
        if (page == null) {
            return;
        }
        int tab = tabIndex;
        if (tab == 2) {
            if (tietuEditable) {
                layoutTietuGrid(page);
            } else {
                layoutBigGrid(page);
            }
        } else if (tab == 3) {
            int index = pageIndex;
            if (index == 0) {
                layoutSmallGrid(page);
            } else if (index == 1) {
                layoutBigGrid(page);
            } else {
                layoutBigGrid(page);
            }
        } else {
            int insetX = cellInsetX + cellPaddingX;
            int insetY = cellInsetY + cellPaddingY;
            int x = pageRect.left + insetX;
            int y = pageRect.top + insetY;
            int columnWidth = pageRect.width() / columnCount;
            // Example: a 1080 grid with 8 columns and an inset of 21 gives 135-pixel columns,
            // 93-pixel cells and 42 between them.
            int gapX = insetX << 1;
            cellWidth = columnWidth - gapX;
            int rowHeight = pageRect.height() / rowCount;
            int gapY = insetY << 1;
            cellHeight = rowHeight - gapY;
            for (int i = 0; i < page.getCells().length; i++) {
                page.getCells()[i] = new EmojiCell();
                page.getCells()[i].rect = new Rect(x, y, cellWidth + x, cellHeight + y);
                x = x + cellWidth + gapX;
                if (i % columnCount == columnCount - 1) {
                    x = pageRect.left + insetX;
                    y = y + cellHeight + gapY;
                }
            }
        }
    }

    /**
     * Square cells over the grid plus the dot row, with fixed margins and gaps as fractions of
     * that area. The longer side is cut to the shorter, and the excess is spread into the outer
     * margin and the gaps.
     */
    private void layoutTietuGrid(PageData page) {
        if (page == null) {
            return;
        }
        int width = pageRect.width();
        int height = pageRect.height() + topRect.height();
        float w = width;
        int marginX = (int) (0.039F * w);
        float h = height;
        int marginTop = (int) (0.091F * h);
        int gapY = (int) (0.108F * h);
        int gapX = (int) (w * 0.056F);
        int x = pageRect.left + marginX;
        int y = topRect.top + marginTop;
        cellWidth = (width - marginX * 2 - gapX * 3) / columnCount;
        cellHeight = (height - marginTop - gapY - (int) (h * 0.089F)) / rowCount;
        // Example: cells of 170×161 become 161×161, with 4 pixels added to the margin and 8 to
        // each gap.
        if (cellWidth > cellHeight) {
            int diff = (cellWidth - cellHeight) / 2;
            cellWidth = cellHeight;
            x += diff;
            marginX += diff;
            gapX += diff * 2;
        } else {
            int diff = (cellHeight - cellWidth) / 2;
            cellHeight = cellWidth;
            y += diff;
            gapY += diff * 2;
        }
        for (int i = 0; i < page.getCells().length; i++) {
            page.getCells()[i] = new EmojiCell();
            page.getCells()[i].rect = new Rect(x, y, cellWidth + x, cellHeight + y);
            x = x + cellWidth + gapX;
            if (i % columnCount == columnCount - 1) {
                x = pageRect.left + marginX;
                y = y + cellHeight + gapY;
            }
        }
    }

    /**
     * Same method as layoutTietuGrid with larger gaps; e.g. a 1000×500 area gives 170×161 cells
     * before they are squared to 161.
     */
    private void layoutBigGrid(PageData page) {
        if (page == null) {
            return;
        }
        int width = pageRect.width();
        int height = pageRect.height() + topRect.height();
        float w = width;
        int marginX = (int) (0.049F * w);
        float h = height;
        int marginTop = (int) (0.06F * h);
        int gapY = (int) (0.158F * h);
        int gapX = (int) (w * 0.0745F);
        int x = pageRect.left + marginX;
        int y = topRect.top + marginTop;
        cellWidth = (width - marginX * 2 - gapX * 3) / columnCount;
        cellHeight = (height - marginTop - gapY - (int) (h * 0.137F)) / rowCount;
        if (cellWidth > cellHeight) {
            int diff = (cellWidth - cellHeight) / 2;
            cellWidth = cellHeight;
            x += diff;
            marginX += diff;
            gapX += diff * 2;
        } else {
            int diff = (cellHeight - cellWidth) / 2;
            cellHeight = cellWidth;
            y += diff;
            gapY += diff * 2;
        }
        for (int i = 0; i < page.getCells().length; i++) {
            page.getCells()[i] = new EmojiCell();
            page.getCells()[i].rect = new Rect(x, y, cellWidth + x, cellHeight + y);
            x = x + cellWidth + gapX;
            if (i % columnCount == columnCount - 1) {
                x = pageRect.left + marginX;
                y = y + cellHeight + gapY;
            }
        }
    }

    /**
     * Same square layout with equal top and bottom margins, used for the first AR page.
     */
    private void layoutSmallGrid(PageData page) {
        if (page == null) {
            return;
        }
        int width = pageRect.width();
        int height = pageRect.height() + topRect.height();
        float w = width;
        int marginX = (int) (0.043F * w);
        int gapX = (int) (w * 0.063F);
        float h = height;
        int marginTop = (int) (0.1F * h);
        int gapY = (int) (h * 0.105F);
        int x = pageRect.left + marginX;
        int y = topRect.top + marginTop;
        cellWidth = (width - marginX * 2 - gapX * 3) / columnCount;
        cellHeight = (height - marginTop * 2 - gapY) / rowCount;
        if (cellWidth > cellHeight) {
            int diff = (cellWidth - cellHeight) / 2;
            cellWidth = cellHeight;
            x += diff;
            marginX += diff;
            gapX += diff * 2;
        } else {
            int diff = (cellHeight - cellWidth) / 2;
            cellHeight = cellWidth;
            y += diff;
            gapY += diff * 2;
        }
        for (int i = 0; i < page.getCells().length; i++) {
            page.getCells()[i] = new EmojiCell();
            page.getCells()[i].rect = new Rect(x, y, cellWidth + x, cellHeight + y);
            x = x + cellWidth + gapX;
            if (i % columnCount == columnCount - 1) {
                x = pageRect.left + marginX;
                y = y + cellHeight + gapY;
            }
        }
    }

    /**
     * Returns the split page at index after laying it out (if its cells have no bounds yet),
     * tagging it with the index and rendering its cells. An index at or past pageTotal returns
     * null.
     */
    private final PageData getPage(int index) {
        PageData page;
        if (pageTotal > index) {
            page = pages.get(index);
        } else {
            page = null;
        }
        if (page == null) {
            return page;
        }
        EmojiCell[] cells = page.getCells();
        int i = 0;
        if (cells != null && page.getCells().length != 0 && page.getCells()[0].rect == null) {
            layoutCells(page);
        }
        page.setIndex(index);
        for (; i < page.getCells().length; i++) {
            loadCellBitmap(page.getCells()[i], i, index);
        }
        return page;
    }

    /**
     * Renders one cell of a split page. The last slot of each emoji page becomes the delete
     * function cell, symbol text becomes a bitmap, and tietu cells load their image file and
     * description. A tietu category without pairs returns before drawBitmap.
     */
    private void loadCellBitmap(EmojiCell cell, int position, int pageIndex) {
        int id = cell.index;
        boolean fill = true;
        int padding = 0;
        Bitmap bitmap = null;
        switch (category) {
            case EMOJI_ACTIVITY:
            case EMOJI_FOOD:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_SYMBOL:
            case EMOJI_FLAG: {
                int perPage = cellsPerPage;
                // Example: with 32 cells per page, slot 31 is delete; 983076 has the function
                // marker with key 36, the key the delete button sends.
                if (position % perPage == perPage - 1) {
                    cell.drawable = deleteDrawable;
                    cell.index = 983076;
                    fill = false;
                    break;
                }
                bitmap = BitmapRenderer.getInstance().getFrame(id);
                if (bitmap != null) {
                    if (id < EmojiIndexManager.getInstance().computeSize()) {
                        cell.drawable = new BitmapDrawable(mResources, bitmap);
                        cell.index = id;
                    }
                    fill = false;
                    break;
                }
                cell.reset();
                fill = false;
                break;
            }
            case SYM_CHAR_DAZHAOHU:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
            case SYM_RECENT:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_DOWNLOAD:
            case SYM_CHAR_COLLECTION:
                if (cell.symbolInfo != null) {
                    bitmap = renderTextBitmap(cell.symbolInfo.text, cell.rect);
                    if (bitmap != null) {
                        cell.index = id;
                        cell.drawable = new BitmapDrawable(mResources, bitmap);
                    } else {
                        cell.reset();
                    }
                } else if (cell.drawable == null) {
                    cell.reset();
                }
                if (category == EmojiPkgManager.DefaultEmoji.SYM_WHALE) {
                    padding = InputCoreManager.unitSize * 4;
                    fill = false;
                    break;
                }
                fill = false;
                break;
            case TIETU_DOWNLOAD: {
                Pair<Integer, String>[] pairs = tietuPairs;
                if (pairs != null && pairs.length != 0) {
                    if (id < pairs.length && pairs[id].second != null) {
                        bitmap = loadBitmapFile(tietuPairs[id].second);
                        if (bitmap != null) {
                            cell.drawable = new BitmapDrawable(mResources, bitmap);
                            cell.index = id;
                            if (!ArrayUtils.isEmpty(tietuDescs)) {
                                String[] descs = tietuDescs;
                                if (id < descs.length) {
                                    cell.desc = descs[id];
                                } else {
                                    cell.desc = null;
                                }
                            } else {
                                cell.desc = null;
                            }
                        } else {
                            cell.reset();
                        }
                    } else {
                        cell.reset();
                    }
                    if (tietuEditable) {
                        break;
                    }
                    fill = false;
                    break;
                }
                return;
            }
            default:
                fill = false;
                break;
        }
        if (cell != null) {
            cell.drawBitmap(bitmap, padding, fill, category);
        }
    }

    /**
     * Centres text vertically using the font's top and bottom metrics, and horizontally by
     * switching the paint to centre alignment.
     */
    private void drawCenteredText(Canvas canvas, String s, Rect rect, Paint paint) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int y = rect.top + (rect.bottom - rect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2
                - fontMetricsInt.top;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(s, rect.centerX(), y, paint);
    }

    /**
     * Refills a buffer with the cells starting at firstCellOfPage, creating or resetting each
     * slot, e.g. page 2 at 8 per page covers cells 16–23.
     */
    private final void fillPage(PageData page, int pageIndex) {
        page.setIndex(pageIndex);
        int first = firstCellOfPage(pageIndex);
        int end = cellsPerPage + first;
        int slot = 0;
        while (first < end) {
            if (page.getCells()[slot] == null) {
                page.getCells()[slot] = new EmojiCell();
            } else {
                page.getCells()[slot].reset();
            }
            loadCellContent(page.getCells()[slot], first, end, slot, pageIndex);
            first++;
            slot++;
        }
    }

    /**
     * Loads the content of one cell from the category's source. Emoji come from the id list,
     * symbol text is rendered, and tietu, AR and recent or recommend items load from files.
     * Indexes outside the source leave the cell reset.
     */
    private void loadCellContent(EmojiCell cell, int index, int end, int slot, int pageIndex) {
        boolean fill = true;
        int padding = 0;
        Bitmap bitmap = null;
        switch (category) {
            case EMOJI_ACTIVITY:
            case EMOJI_FOOD:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
                // Indexes past the category's id list leave the cell as fillPage reset it.
                if (index < (emojiIds != null && category.getId() < emojiIds.size() ? emojiIds.get(category.getId()).size() : 0)) {
                    int emojiId = emojiIds.get(category.getId()).get(index).intValue();
                    bitmap = BitmapRenderer.getInstance().getFrame(emojiId);
                    if (bitmap != null) {
                        if (index < EmojiIndexManager.getInstance().computeSize()) {
                            cell.drawable = new BitmapDrawable(mResources, bitmap);
                            cell.index = emojiId;
                        }
                    } else {
                        cell.reset();
                    }
                    fill = false;
                    break;
                }
                fill = false;
                break;
            case SYM_CHAR_DAZHAOHU:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
            case SYM_RECENT:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_DOWNLOAD:
            case SYM_CHAR_COLLECTION:
                if (cell.symbolInfo != null) {
                    bitmap = renderTextBitmap(cell.symbolInfo.text, cell.rect);
                    if (bitmap != null) {
                        cell.index = index;
                        cell.drawable = new BitmapDrawable(mResources, bitmap);
                    } else {
                        cell.reset();
                    }
                } else if (cell.drawable == null) {
                    cell.reset();
                }
                if (category == EmojiPkgManager.DefaultEmoji.SYM_WHALE) {
                    padding = InputCoreManager.unitSize * 4;
                    fill = false;
                    break;
                }
                fill = false;
                break;
            case TIETU_DOWNLOAD: {
                Pair<Integer, String>[] pairs = tietuPairs;
                if (pairs != null && pairs.length != 0) {
                    if (index < pairs.length && pairs[index].second != null) {
                        bitmap = loadBitmapFile(tietuPairs[index].second);
                        if (bitmap != null) {
                            cell.drawable = new BitmapDrawable(mResources, bitmap);
                            cell.index = index;
                            if (!ArrayUtils.isEmpty(tietuDescs)) {
                                String[] descs = tietuDescs;
                                if (index < descs.length) {
                                    cell.desc = descs[index];
                                } else {
                                    cell.desc = null;
                                }
                            } else {
                                cell.desc = null;
                            }
                        } else {
                            cell.reset();
                        }
                    } else {
                        cell.reset();
                    }
                    if (tietuEditable) {
                        break;
                    }
                    fill = false;
                    break;
                }
                return;
            }
            case AR_RECOMMEND:
                if (index >= 0 && index < materialList.size()) {
                    bitmap = loadBitmapFile(ARMaterialManager.getThumbUrl(materialList.get(index)));
                }
                if (bitmap != null) {
                    cell.drawable = new BitmapDrawable(mResources, bitmap);
                    cell.index = index;
                    // fill stays true only for LIVE2D materials and is copied to isLive2d, which
                    // makes drawPage add the live2d mark; drawBitmap then gets false.
                    if (materialList.get(index).getType() != ARMaterialType.LIVE2D) {
                        fill = false;
                    }
                    cell.isLive2d = fill;
                    fill = false;
                    break;
                }
                cell.reset();
                fill = false;
                break;
            case AR_MYEMOJI:
                // Index −1 is the create cell, placed by firstCellOfPage starting the first page
                // one early.
                if (index == -1) {
                    cell.drawable = arCreateDrawable;
                    cell.index = 983169;
                    fill = false;
                    break;
                }
                if (index >= 0 && index < resourceList.size()) {
                    ArResourceInfo resource = resourceList.get(index);
                    bitmap = loadBitmapFile(resource.localPath);
                    if (bitmap != null && resource.isAnimated()) {
                        if (watermarkBitmap == null) {
                            watermarkBitmap = BitmapFactory.decodeResource(InputCoreManager.getApplication().getResources(),
                                    R.drawable.aremoji_video_mark);
                        }
                        // The video mark is drawn in the thumbnail's bottom-right corner.
                        bitmap = BitmapUtils.addImageWatermark(bitmap, watermarkBitmap, bitmap.getWidth() - watermarkBitmap.getWidth(),
                                bitmap.getHeight() - watermarkBitmap.getHeight(), 255);
                    }
                }
                if (bitmap != null) {
                    cell.drawable = new BitmapDrawable(mResources, bitmap);
                    cell.index = index;
                    fill = false;
                    break;
                }
                cell.reset();
                fill = false;
                break;
            case TIETU_RECENT: {
                List<TietuInfo> list = tietuRecent.getTietuInfos();
                if (index >= 0 && index < list.size()) {
                    TietuInfo info = list.get(index);
                    String path = tietuRecent.getImagePath(info);
                    cell.desc = info.Des;
                    bitmap = loadBitmapFile(path);
                }
                if (bitmap != null) {
                    cell.drawable = new BitmapDrawable(mResources, bitmap);
                    cell.index = index;
                    fill = false;
                    break;
                }
                cell.reset();
                fill = false;
                break;
            }
            case TIETU_RECOMMEND:
                if (index >= 0 && index < recommendTietus.size()) {
                    TietuInfo info = recommendTietus.get(index);
                    cell.desc = info.Des;
                    bitmap = loadBitmapFile(tietuRecommender.buildImagePath(info));
                }
                if (bitmap != null) {
                    cell.drawable = new BitmapDrawable(mResources, bitmap);
                    cell.index = index;
                    fill = false;
                    break;
                }
                cell.reset();
                fill = false;
                break;
            default:
                fill = false;
                break;
        }
        if (cell != null) {
            cell.drawBitmap(bitmap, padding, fill, category);
        }
    }

    /**
     * Looks up decoded bitmaps by path in the 24-entry LRU. A null path or a failed decode returns
     * null and caches nothing. Needs bitmapCache, which clean() sets to null and which the
     * constructor and resetCandidates create.
     */
    private final Bitmap loadBitmapFile(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            bitmapCache.put(path, bitmap);
        }
        return bitmap;
    }

    /**
     * Resets the page state, then finds the category's source and its cell count. Emoji use id
     * lists, symbols use a package, and tietu, AR, recent and recommend use their own lists. The
     * cells are then built from that count.
     */
    private final void loadCategoryData() {
        int i = 0;
        currentPageIndex = 0;
        cellCount = 0;
        clearSymbolData();
        ImeService imeService = InputCoreManager.imeService;
        switch (category) {
            case EMOJI_ACTIVITY:
            case EMOJI_FOOD:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
                if (emojiIds == null) {
                    if (emojiData == null) {
                        emojiData = EmojiIndexManager.getInstance();
                    }
                    emojiIds = emojiData.loadRecentList();
                }
                if (emojiIds != null && category.getId() < emojiIds.size()) {
                    cellCount = emojiIds.get(category.getId()).size();
                }
                break;
            case SYM_CHAR_DAZHAOHU:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/dazhaohu", true);
                break;
            case SYM_GROUPCHAR:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/chargroup", true);
                break;
            case SYM_WHALE:
                // Below density 1.5 the low-resolution whale package is used.
                symPkgInfo = SymbolManager.loadPkg(imeService, InputCoreManager.density < 1.5 ? "syms/whaleL" : "syms/whaleH", true);
                break;
            case SYM_RECENT:
                symPkgInfo = SymbolManager.loadPkg(imeService, "sym_recent", true);
                break;
            case SYM_CHAR_KAIXIN:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/kaixin", true);
                break;
            case SYM_CHAR_DONGWUYUAN:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/dongwuyuan", true);
                break;
            case SYM_CHAR_GAOGUAI:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/gaoguai", true);
                break;
            case SYM_CHAR_HAIXIU:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/haixiu", true);
                break;
            case SYM_CHAR_JINGYA:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/jingya", true);
                break;
            case SYM_CHAR_KUNJUAN:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/kunjuan", true);
                break;
            case SYM_CHAR_NANSHOU:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/nanshou", true);
                break;
            case SYM_CHAR_SHENGQI:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/shengqi", true);
                break;
            case SYM_CHAR_WUYU:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/wuyu", true);
                break;
            case SYM_CHAR_XIHUAN:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/xihuan", true);
                break;
            case SYM_CHAR_XIONGDONGDONG:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/xiongdongdong", true);
                break;
            case SYM_CHAR_HOT:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/hot_sym", false);
                break;
            case SYM_DOWNLOAD: {
                String id = InputCoreManager.emojiPkgManager.categoryIds.get(tabIndex).get(pageIndex);
                symPkgInfo = InputCoreManager.emojiPkgManager.findSymPkg(id);
                break;
            }
            case SYM_CHAR_COLLECTION:
                symPkgInfo = SymbolManager.loadPkg(imeService, "collection", false);
                break;
            case TIETU_DOWNLOAD:
                if (pageIndex >= 0) {
                    String id = InputCoreManager.emojiPkgManager.categoryIds.get(tabIndex).get(pageIndex);
                    tietuPairs = InputCoreManager.emojiPkgManager.getTietuPairs(id);
                    tietuDescs = InputCoreManager.emojiPkgManager.getTietuDescs(id);
                    tietuEditable = InputCoreManager.emojiPkgManager.isTietuEditable(id);
                    Pair<Integer, String>[] pairs = tietuPairs;
                    cellCount = pairs == null ? 0 : pairs.length;
                }
                break;
            case AR_RECOMMEND:
                cellCount = materialList.size();
                break;
            case AR_MYEMOJI: {
                int size = resourceList.size();
                // Emoji pref 89 records how many AR resources exist; the extra cell is the create
                // cell.
                PrefsHolder.emojiPrefs.putIntAt(89, size).apply();
                cellCount = size + 1;
                break;
            }
            case AR_MANAGER:
                break;
            case TIETU_RECENT: {
                int size = tietuRecent.getTietuInfos().size();
                // An empty recent list still counts one cell, so one page exists to show the empty
                // hint.
                cellCount = size == 0 ? 1 : size;
                tietuEditable = false;
                break;
            }
            case TIETU_RECOMMEND: {
                List<TietuInfo> tietus = recommendTietus;
                // The recommend list is fetched only when missing or empty.
                if (tietus == null || tietus.size() == 0) {
                    recommendTietus = tietuRecommender.getTietuInfos();
                }
                tietuEditable = tietuRecommender.isWildEmoji();
                cellCount = recommendTietus.size();
                break;
            }
            case TIETU_RECOMMENT_TYPE:
                symPkgInfo = null;
                break;
            default:
                symPkgInfo = SymbolManager.loadPkg(imeService, "syms/dazhaohu", true);
                break;
        }
        SymPkgInfo info = symPkgInfo;
        if (info != null) {
            // Package categories take their count from the package list; all packages except
            // downloaded ones use the local cell id.
            cellCount = info.mList != null ? symPkgInfo.mList.size() : i;
            if (category != EmojiPkgManager.DefaultEmoji.SYM_DOWNLOAD) {
                symPkgInfo.mCellID = EmojiPkgManager.localCellId;
            }
        }
        if (category == EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION) {
            // The collection page adds an "add" cell, plus a "settings" cell once it has entries.
            int count = cellCount;
            if (count == 0) {
                cellCount = count + 1;
            } else {
                count += 2;
                cellCount = count;
            }
        }
        buildCells(cellCount);
    }

    /**
     * Symbol categories are split into sized pages now and loaded synchronously; all others load
     * asynchronously and only need a page count. The cells array is filled only for the split
     * case.
     */
    private void buildCells(int count) {
        EmojiCell[] cells = new EmojiCell[count];
        boolean splitPages = false;
        asyncLoad = false;
        switch (category) {
            case SYM_CHAR_DAZHAOHU:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
            case SYM_RECENT:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_DOWNLOAD:
            case SYM_CHAR_COLLECTION:
                asyncLoad = false;
                splitPages = true;
                break;
            case AR_RECOMMEND:
            case AR_MYEMOJI:
            case AR_MANAGER:
                asyncLoad = true;
                break;
            default:
                asyncLoad = true;
                break;
        }
        if (asyncLoad) {
            computePageCount();
        }
        if (splitPages) {
            fillCells(cells);
        }
    }

    /**
     * Ceiling of cellCount / cellsPerPage, e.g. 33 cells at 32 per page give 2 pages and 0 cells
     * give 0.
     */
    private void computePageCount() {
        int perPage = cellsPerPage;
        int count = cellCount;
        pageTotal = count / perPage;
        if (count % perPage != 0) {
            pageTotal++;
        }
    }

    /**
     * Creates one cell per symbol, sized from its text: 2×2 for multi-line and 1×2 for over 10
     * characters. The collection reserves slot 0 for the add cell and, when it has symbols, the
     * last slot for settings. The splitter then groups the cells into pages.
     */
    private void fillCells(EmojiCell[] cells) {
        int length = cells.length;
        int offset = 1;
        int noFixed = 0;
        if (category == EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION) {
            cells[0] = new EmojiCell(CellType.OneXOne);
            cells[0].index = 983158;
            cells[0].drawable = addCellDrawable;
            cells[0].setPositionType(PositionType.First);
            // Example: 5 symbols make 7 cells, with add at 0, symbols at 1–5 and settings at 6;
            // 983158 and 983159 carry keys 118 and 119, which onGestureMove handles.
            if (length > 2) {
                cells[cells.length - 1] = new EmojiCell(CellType.OneXOne);
                cells[cells.length - 1].index = 983159;
                cells[cells.length - 1].drawable = settingCellDrawable;
                cells[cells.length - 1].setPositionType(PositionType.Last);
                length = cells.length - 2;
            } else {
                length = cells.length - 1;
            }
        } else {
            offset = 0;
        }
        pages = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            CellType type = symPkgInfo.mList.get(i).text.indexOf("\n") != -1 ? CellType.TwoXTwo
                    : symPkgInfo.mList.get(i).text.length() > 10 ? CellType.OneXTwo : CellType.OneXOne;
            int slot = i + offset;
            cells[slot] = new EmojiCell(type);
            cells[slot].index = i;
            cells[slot].symbolInfo = symPkgInfo.mList.get(i);
        }
        if (cells != null && cells.length != 0) {
            PageSplitter<EmojiCell> splitter = new PageSplitter<>(EmojiCell.class);
            // The splitter gets 4 for recent and collection pages and 0 otherwise.
            int recentFixed = category == EmojiPkgManager.DefaultEmoji.SYM_RECENT ? 4 : noFixed;
            int fixedCells = category != EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION ? recentFixed : 4;
            pages.addAll(splitter.split(cells, fixedCells));
        }
        pageTotal = pages.size();
    }

    /**
     * First source index for a page: page × cellsPerPage in general, one earlier for ordinals 25
     * and 31 (page 0 starts at −1), and 0 for the emoji ordinals 0–8 when no emoji data exists.
     */
    private final int firstCellOfPage(int page) {
        int ordinal = category.ordinal();
        switch (ordinal) {
            case 25:
                return page * cellsPerPage - 1;
            case 31:
                return page * cellsPerPage - 1;
            default:
                switch (ordinal) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        return emojiData != null ? cellsPerPage * page : 0;
                    default:
                        return page * cellsPerPage;
                }
        }
    }

    /**
     * Ends a touch: stops delete repeat, runs tap actions, clears the touch, undoes the bounce,
     * and snaps the grid if a drag happened. handleClick as written returns false, so these steps
     * run after it.
     */
    @Override
    protected void onRelease() {
        stopRepeat();
        if (!startedOnKey && handleClick()) {
            ImeActions.update();
            return;
        }
        resetTouch();
        if (candidateList != null) {
            candidateList.setCenterMode(false);
        }
        reverseBounce();
        if (!dragging) {
            flinging = false;
            return;
        }
        dragging = false;
        finishDrag();
    }

    /**
     * Snaps to a page, handles overscroll into neighbouring categories, and jumps straight to the
     * target when the drag started between pages.
     */
    private void finishDrag() {
        snapToPage();
        clampPages();
        if (dragStartOffset % pageRect.width() != 0) {
            mOffset = targetOffset;
            ImeActions.refresh();
        }
    }

    /**
     * A drag that stopped between pages snaps forward, unless it is at the last page, when it
     * moved forward; otherwise it snaps back to the page start.
     */
    private void snapToPage() {
        if (mOffset % pageRect.width() > 0) {
            if (mOffset > dragStartOffset) {
                // Example: 1000-pixel pages, a start at 1000 and a stop at 1300 target 2000 if a
                // third page exists.
                if ((currentPageIndex + 1) * pageRect.width() <= (pageTotal - 1) * pageRect.width()) {
                    targetOffset = (currentPageIndex + 1) * pageRect.width();
                }
            } else {
                targetOffset = currentPageIndex * pageRect.width();
            }
            flingStep = 0;
            computeFlingOffsets();
        }
    }

    /**
     * Handles scrolling past either end of a category. At the first or last category it clamps
     * mOffset. Otherwise it opens the previous category at its last page or the next at its first,
     * and scrolls the strip to match. Tab 3 never opens position 2 this way.
     */
    private void clampPages() {
        int size = InputCoreManager.emojiPkgManager.categoryIds.get(tabIndex).size();
        boolean atEnd = true;
        int last = size - 1;
        EmojiRecommendView panel = extraPanel;
        if (panel != null) {
            last += panel.getItemCount(tabIndex);
        }
        if (selectedCell > last) {
            selectedCell = 0;
        }
        int selected = selectedCell;
        boolean atStart;
        if (selected == 0) {
            if (mOffset < 0) {
                mOffset = 0;
            }
            atStart = true;
        } else {
            if (mOffset < 0) {
                // Scroll page −1 with toLastPage set opens the previous category at its final
                // page.
                showPage(tabIndex, selected - 1, -1, true, false);
                pageDrawer.scrollToSelection();
            }
            atStart = false;
        }
        if (selectedCell == last) {
            if (mOffset > (pageTotal - 1) * pageRect.width()) {
                int total = pageTotal;
                if (total > 0) {
                    mOffset = (total - 1) * pageRect.width();
                }
            }
        } else {
            if (mOffset > (pageTotal - 1) * pageRect.width() && pageTotal > 0) {
                if (tabIndex == 3 && selectedCell + 1 == 2) {
                    return;
                }
                openPage(tabIndex, selectedCell + 1, false);
                pageDrawer.scrollToSelection();
            }
            atEnd = false;
        }
        updateTietuPanel(atStart, atEnd);
    }

    /**
     * Starts a touch: records the point, bounces a valid tietu or AR cell, and sends delete at
     * once on tab 0. It passes touches on the strip to the strip and touches on a recommend page
     * to the recommend view.
     */
    @Override
    protected void onTouchStarted() {
        touchX = touchDownX;
        touchY = touchDownY;
        touchAllowed = true;
        if (!recommendShowing) {
            int tab = tabIndex;
            if (tab == 2 || tab == 3) {
                EmojiCell cell = findCellAt(touchDownX, touchDownY);
                if (isCellValid(cell)) {
                    startBounceAnimation(cell);
                }
            }
        }
        if (tabIndex == 0) {
            Rect delete = deleteRect;
            if (delete != null && delete.contains(touchX, touchY)) {
                ImeActions.sendKey(36);
                return;
            }
        }
        Rect tabBar = tabBarRect;
        if (tabBar != null && tabBar.contains(touchDownX, touchDownY)) {
            pageDrawer.onDown(touchDownX, touchDownY);
        } else if (recommendShowing && extraPanel.contains(touchDownX, touchDownY)) {
            extraPanel.onTouchDown(touchDownX, touchDownY);
        }
    }

    /**
     * Moves within a recommend page count as dragging, so release goes through finishDrag.
     */
    @Override
    protected void onTouchChanged() {
        Rect tabBar = tabBarRect;
        if (tabBar != null && tabBar.contains(touchDownX, touchDownY)) {
            pageDrawer.onMove(touchDownX, touchDownY);
        } else if (recommendShowing && extraPanel.contains(touchDownX, touchDownY)) {
            extraPanel.onTouchMove(touchDownX, touchDownY);
            dragging = true;
        }
    }

    /**
     * Jumps to the last frame before stopping, so the icon rests on its final image.
     */
    private void stopAnimation(AnimatedDrawable animation) {
        if (animation != null) {
            animation.seekToFrame(animation.getNumberOfFrames() - 1);
            animation.stop();
        }
    }

    /**
     * Tap actions for touches that did not start on a key or gesture. Back requires both the down
     * and the current point inside it. The store button and handle act on the down point, and the
     * handle's action depends on the tab. Strip taps are also forwarded, and a handled one ends
     * the empty-store intro.
     */
    private final boolean handleClick() {
        if (startedOnKey) {
            return false;
        }
        if (startedOnGesture) {
            return false;
        }
        Rect back = backRect;
        if (back != null && back.contains(touchDownX, touchDownY) && backRect.contains(touchX, touchY)) {
            ImeActions.sendKey(4);
        } else {
            RectF storeButton = storeButtonRect;
            if (storeButton != null && storeButton.contains(touchDownX, touchDownY)) {
                ImeActions.sendKey(113);
            } else {
                Rect handle = handleRect;
                if (handle != null && handle.contains(touchDownX, touchDownY) && handleRect.contains(touchX, touchY)) {
                    StatisticsManager.getInstance().record(104);
                    int tab = tabIndex;
                    if (tab == 0) {
                        ActivityLauncher.launchByCode(InputCoreManager.imeService, (byte) 59, null);
                    } else if (tab == 2) {
                        AnimatedDrawable pack = packAnimation;
                        if (pack != null && pack.isRunning()) {
                            stopAnimation(packAnimation);
                            InputCoreManager.coreSettings.setFlag(2785, false);
                        }
                        ImeActions.sendKey(113);
                        InputCoreManager.coreSettings.setFlag(2623, false);
                    } else if (tab == 1) {
                        AnimatedDrawable store = storeAnimation;
                        if (store != null && store.isRunning()) {
                            stopAnimation(storeAnimation);
                            InputCoreManager.coreSettings.setFlag(2784, false);
                        }
                        ImeActions.sendKey(120);
                        InputCoreManager.coreSettings.setFlag(2622, false);
                    }
                } else if (!dragging) {
                    updateTietuPanel(false, false);
                }
            }
        }
        if (tabBarRect != null && pageDrawer.isInRange(touchDownX, touchDownY) && pageDrawer.onUp(touchDownX, touchDownY)) {
            storeEmptyFlag = false;
        }
        return false;
    }

    /**
     * Passes the release to the recommend view with whether the grid hit the first or last
     * category.
     */
    private void updateTietuPanel(boolean atStart, boolean atEnd) {
        if (recommendShowing && extraPanel.contains(touchDownX, touchDownY)) {
            extraPanel.onTouchUp(touchDownX, touchDownY, atStart, atEnd);
        }
    }

    /**
     * Points never count as candidate hits in this panel.
     */
    @Override
    public boolean isCandidateHit(int x, int y) {
        Rect back = backRect;
        if (back != null && back.contains(x, y)) {
            return false;
        }
        return false;
    }

    /**
     * Splits the distance to the target into 8 steps with weights 1.8^7 down to 1.8^0, which add
     * up to the whole distance, so motion starts fast and slows. Each step also rounds half a
     * pixel outward and is clamped at the target.
     */
    private final void computeFlingOffsets() {
        flingOffsets = new double[8];
        double distance = targetOffset - mOffset;
        // Total weight is (1.8^8 − 1) / 0.8 ≈ 136.5; e.g. 700 pixels give steps of about 314, 174,
        // 97 and so on.
        double total = (Math.pow(1.7999999523162842, 8.0) - 1.0) / 0.7999999523162842;
        double position = mOffset;
        if (total > 0.0) {
            for (int i = 0; i < 8; i++) {
                double pow = Math.pow(1.7999999523162842, 8 - i - 1);
                double step = pow * distance / total;
                if (step > 0.0) {
                    position += step + 0.5;
                    int target = targetOffset;
                    if (position > target) {
                        position = target;
                    }
                } else {
                    if (!(step < 0.0)) {
                        flingOffsets[i] = targetOffset;
                        continue;
                    }
                    position += step - 0.5;
                    int target = targetOffset;
                    if (position < target) {
                        position = target;
                    }
                }
                flingOffsets[i] = position;
            }
        }
    }

    /**
     * Commits the touched cell. Emoji and symbols are inserted and added to recents, collection
     * function cells open the add or settings screens, tietu and recent items are sent with a
     * callback that records them, and AR items are sent or replaced by text. close then leaves the
     * panel with key 4.
     */
    @Override
    protected void onGestureMove(int x, int y) {
        if (category == null) {
            return;
        }
        if (touchedCellId > -1) {
            ImeService imeService = InputCoreManager.imeService;
            boolean hasRoom = true;
            boolean close = false;
            switch (category) {
                case EMOJI_ACTIVITY:
                case EMOJI_FOOD:
                case EMOJI_BEAR:
                case EMOJI_HAPPY:
                case EMOJI_RECENT:
                case EMOJI_TRAVEL:
                case EMOJI_OBJECT:
                case EMOJI_SYMBOL:
                case EMOJI_FLAG: {
                    // Ids within computeSize are emoji; larger ids go to the function-cell check.
                    if (touchedCellId <= emojiData.computeSize()) {
                        String value = emojiData.getEmojiValue(touchedCellId, (byte) 4);
                        if (emojiData.isSingleChar(value) && InputCoreManager.inputCore != null) {
                            InputCoreManager.inputCore.adjustEmojiRelation(emojiData.firstChar(value), 0);
                        }
                        String text = emojiData.getEmojiValue(touchedCellId, (byte) 1);
                        InputCoreManager.committedEmoji = true;
                        ImeActions.commitViaClipboard(text);
                        InputCoreManager.lastCommit = null;
                        emojiData.addRecent(emojiIds, touchedCellId);
                        if (!InputCoreManager.coreSettings.isFlagSet(2595)) {
                            InputCoreManager.coreSettings.setFlag(2595, true);
                        }
                        InputCoreManager.coreSettings.sendShortCode((short) 302);
                        break;
                    }
                    int cellId = touchedCellId;
                    // Ids with 0xf0000 in the high bits are function cells; the low 16 bits hold the key code.
                    if ((cellId & 0xff0000) == 983040) {
                        int key = cellId & 0xffff;
                        // After a repeated delete the release sends nothing more; key 128 opens a
                        // screen instead of sending a key.
                        if (key != 36 || !longPressed) {
                            if (key == 128) {
                                ActivityLauncher.launchByCode(InputCoreManager.imeService, (byte) 59, null);
                            } else {
                                ImeActions.sendKey(key);
                                stopRepeat();
                            }
                        }
                    }
                    break;
                }
                case SYM_CHAR_DAZHAOHU:
                case SYM_GROUPCHAR:
                case SYM_WHALE:
                case SYM_RECENT:
                case SYM_CHAR_KAIXIN:
                case SYM_CHAR_DONGWUYUAN:
                case SYM_CHAR_GAOGUAI:
                case SYM_CHAR_HAIXIU:
                case SYM_CHAR_JINGYA:
                case SYM_CHAR_KUNJUAN:
                case SYM_CHAR_NANSHOU:
                case SYM_CHAR_SHENGQI:
                case SYM_CHAR_WUYU:
                case SYM_CHAR_XIHUAN:
                case SYM_CHAR_XIONGDONGDONG:
                case SYM_CHAR_HOT:
                case SYM_DOWNLOAD:
                case SYM_CHAR_COLLECTION:
                    if (category == EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION) {
                        int cellId = touchedCellId;
                        if ((cellId & 0xff0000) == 983040) {
                            int key = cellId & 0xffff;
                            if (key == 118) {
                                int total = pageTotal;
                                // The collection counts as full at more than 10 pages, or at 10
                                // when the last page's cell areas fill it.
                                if (total >= 10) {
                                    PageData lastPage = pages.get(total - 1);
                                    if (pageTotal == 10) {
                                        EmojiCell[] cells = lastPage.getCells();
                                        int used = 0;
                                        for (EmojiCell cell : cells) {
                                            used += cell.cellType.getArea();
                                        }
                                        if (used >= cellsPerPage) {
                                            hasRoom = false;
                                        }
                                    } else {
                                        hasRoom = false;
                                    }
                                }
                                StatisticsManager.getInstance().record(208);
                                if (hasRoom) {
                                    ActivityLauncher.launchByCode(imeService, (byte) 75, null);
                                } else {
                                    ActivityLauncher.launchByCode(imeService, (byte) 74, "true");
                                }
                                return;
                            }
                            if (key == 119) {
                                StatisticsManager.getInstance().record(212);
                                ActivityLauncher.launchByCode(imeService, (byte) 74, null);
                                close = true;
                                break;
                            }
                        }
                    }
                    if (touchedCellId < symPkgInfo.mList.size()) {
                        if (symPkgInfo.mList.get(touchedCellId).id >= 0 && InputCoreManager.inputCore != null) {
                            InputCoreManager.inputCore.adjustEmojiRelation((char) symPkgInfo.mList.get(touchedCellId).id, symPkgInfo.mCellID);
                        }
                        ImeActions.commitText(symPkgInfo.mList.get(touchedCellId).text);
                        // Group characters are followed by a line break.
                        if (category.equals(EmojiPkgManager.DefaultEmoji.SYM_GROUPCHAR)) {
                            ImeActions.commitText("\r\n");
                        }
                        if (category != EmojiPkgManager.DefaultEmoji.SYM_WHALE) {
                            SymbolManager.addRecent(imeService, symPkgInfo.mList.get(touchedCellId));
                            InputCoreManager.coreSettings.setFlag(2594, true);
                        }
                        if (category == EmojiPkgManager.DefaultEmoji.SYM_GROUPCHAR) {
                            InputCoreManager.coreSettings.sendShortCode((short) 310);
                        } else if (category == EmojiPkgManager.DefaultEmoji.SYM_WHALE) {
                            InputCoreManager.coreSettings.sendShortCode((short) 306);
                        } else {
                            InputCoreManager.coreSettings.sendShortCode((short) 318);
                        }
                        InputCoreManager.lastCommit = null;
                    }
                    close = true;
                    break;
                case TIETU_DOWNLOAD:
                    if (touchedCellId < tietuPairs.length) {
                        String id = InputCoreManager.emojiPkgManager.categoryIds.get(tabIndex).get(pageIndex);
                        int cellId = touchedCellId;
                        InputCoreManager.emojiPkgManager.sendTietu(id, cellId, InputCoreManager.getEditorPackage(),
                                () -> onDownloadedTietuSent(id, cellId));
                        break;
                    }
                    close = true;
                    break;
                case AR_RECOMMEND:
                    StatisticsManager.getInstance().record(758);
                    break;
                case AR_MYEMOJI: {
                    int cellId = touchedCellId;
                    if ((cellId & 0xff0000) == 983040) {
                        StatisticsManager.getInstance().record(764);
                        break;
                    }
                    List<ArResourceInfo> resources = resourceList;
                    if (resources != null && cellId >= 0 && cellId < resources.size()) {
                        ArResourceInfo resource = resourceList.get(touchedCellId);
                        // The resource type is logged as gif for 111, png for 222 and mp4
                        // otherwise.
                        LogCollector.getInstance().record(50182, resource.type == 111 ? "gif" : resource.type == 222 ? "png" : "mp4");
                        // If the editor does not take the AR emoji, its extra text is committed
                        // instead, or a default message when there is none.
                        if (!InputCoreManager.emojiPkgManager.sendArEmoji(resource, InputCoreManager.getEditorPackage())) {
                            String extra = resourceList.get(touchedCellId).extra;
                            if (TextUtils.isEmpty(extra)) {
                                ImeActions.commitText(mResources.getString(R.string.aremoji_pic_submit_text));
                            } else {
                                ImeActions.commitText(extra);
                            }
                        }
                        close = true;
                        break;
                    }
                    // Outside the resource list, a missing SD card shows a toast and keeps the
                    // panel open.
                    if (!EmojiPkgManager.isSdcardMounted()) {
                        ToastUtil.show(imeService, R.string.sdcard_removed, Toast.LENGTH_SHORT);
                        return;
                    }
                    close = true;
                    break;
                }
                case TIETU_RECENT: {
                    List<TietuInfo> list = tietuRecent.getTietuInfos();
                    if (touchedCellId < list.size()) {
                        TietuInfo info = list.get(touchedCellId);
                        String path = tietuRecent.getImagePath(info);
                        tietuRecent.showPkgDetail(list.get(touchedCellId), () -> onRecentTietuSent(info, path));
                        break;
                    }
                    close = true;
                    break;
                }
                case TIETU_RECOMMEND:
                    if (touchedCellId < recommendTietus.size()) {
                        TietuInfo info = recommendTietus.get(touchedCellId);
                        String path = tietuRecommender.getImagePath(info);
                        tietuRecommender.openDetail(recommendTietus.get(touchedCellId), () -> onRecommendTietuSent(info, path));
                        break;
                    }
                    close = true;
                    break;
                default:
                    close = true;
                    break;
            }
            int cellId = touchedCellId;
            if ((cellId & 0xff0000) != 983040) {
                sendCellStat(tabIndex, category, cellId);
            }
            if (close) {
                ImeActions.sendKey(4);
                ImeActions.update();
            }
        }
    }

    /**
     * Invoked by the recent manager after it sends, so that the item moves up in the recent list.
     */
    private void onRecentTietuSent(TietuInfo info, String path) {
        tietuRecent.addRecent(info, path);
    }

    private void onRecommendTietuSent(TietuInfo info, String path) {
        tietuRecent.addRecent(info, path);
    }

    /**
     * Looks up the sent package cell's info and image path and adds it to the recent list.
     */
    private void onDownloadedTietuSent(String id, int cellId) {
        TietuInfo info = InputCoreManager.emojiPkgManager.getTietuInfo(id, cellId);
        String path = InputCoreManager.emojiPkgManager.getTietuPath(info, id);
        tietuRecent.addRecent(info, path);
    }

    /**
     * Shows the AR material panel in place of the keymap views, reusing a live controller and
     * creating a new one if none exists or it was destroyed. An already visible panel is left
     * alone.
     */
    public void showPopup() {
        ArMaterialPanel panel = popupController;
        if (panel != null && panel.isPanelVisible()) {
            return;
        }
        ArMaterialPanel current = popupController;
        if (current == null || current.isDestroyed()) {
            popupController = new ArMaterialPanel(InputCoreManager.imeService);
        }
        InputCoreManager.imeService.getKeymapViewManager().hideViews();
        InputCoreManager.imeService.getKeymapViewManager().show(popupController, InputCoreManager.keyboardWidth,
                InputCoreManager.panelHeight, getKeymapBounds());
        if (InputCoreManager.imeService.imeController != null) {
            InputCoreManager.imeService.imeController.refreshCandidates();
        }
    }

    /**
     * A touched cell makes the key state report code 983149 instead of a keymap key.
     */
    @Override
    protected void prepareKeyState() {
        if (touchedCellId > -1) {
            touchKeyState.code = 983149;
        }
    }

    /**
     * −1 over a cell, the back button or the strip, and 0 elsewhere.
     */
    @Override
    protected int getActiveKeyIndex() {
        if (touchedCellId >= 0) {
            return -1;
        }
        Rect back = backRect;
        if (back != null && back.contains(touchDownX, touchDownY)) {
            return -1;
        }
        Rect tabBar = tabBarRect;
        if (tabBar != null && tabBar.contains(touchDownX, touchDownY)) {
            return -1;
        }
        return 0;
    }

    /**
     * Reposts the repeat every 63 ms while a Handler exists; stopRepeat dropping the Handler ends
     * the chain.
     */
    private final void scheduleRepeat() {
        Handler repeatHandler = handler;
        if (repeatHandler != null) {
            repeatHandler.postDelayed(this, 63L);
        }
    }

    /**
     * The first repeat fires 40 ms after the long press.
     */
    private final void startRepeat() {
        if (handler == null) {
            handler = new Handler();
        }
        longPressed = false;
        handler.postDelayed(this, 40L);
    }

    /**
     * Stops the chain and clears longPressed, so the next tap deletes normally.
     */
    private final void stopRepeat() {
        Handler repeatHandler = handler;
        if (repeatHandler != null) {
            repeatHandler.removeCallbacks(this);
        }
        handler = null;
        longPressed = false;
    }

    @Override
    public void run() {
        ImeActions.sendKey(36);
        longPressed = true;
        scheduleRepeat();
    }

    /**
     * One statistic per tab; other values record nothing.
     */
    private void sendTabStat(int tab) {
        switch (tab) {
            case 0:
                StatisticsManager.getInstance().record(92);
                break;
            case 1:
                StatisticsManager.getInstance().record(106);
                break;
            case 2:
                StatisticsManager.getInstance().record(96);
                break;
            case 3:
                StatisticsManager.getInstance().record(760);
                break;
            default:
                break;
        }
    }

    /**
     * Each category shown also checks for newer tietu recommend data.
     */
    private void sendCategoryShow(int tab, EmojiPkgManager.DefaultEmoji emoji) {
        syncTietuRecommend(false);
        sendStat(tab, emoji.getId());
    }

    /**
     * Records tab and category id joined by an underscore, e.g. tab 2 and id 7 give "2_7".
     */
    private void sendStat(int tab, int categoryId) {
        LogCollector.getInstance().record(50003, tab + "_" + categoryId);
    }

    private void sendCellStat(int tab, EmojiPkgManager.DefaultEmoji emoji, int cellId) {
        LogCollector.getInstance().record(50004, tab + "_" + emoji.getId());
    }

    /**
     * Needs the resources set by resetCandidates; clean() clears them.
     */
    public String getString(int id) {
        return mResources.getString(id);
    }

    /**
     * The resource array holds pairs of asset source and target file name. Missing targets are
     * copied under the external emoji path. A storage permission error returns before the flag is
     * set, so the copy is retried on the next show.
     */
    private void copyCustomFiles() {
        if (InputCoreManager.coreSettings != null && !InputCoreManager.coreSettings.isFlagSet(2858)) {
            String[] stringArray = InputCoreManager.getApplication().getResources().getStringArray(R.array.copycustom);
            for (int i = 0; stringArray != null && i < stringArray.length; i += 2) {
                String source = stringArray[i];
                String target;
                try {
                    target = PathManager.getInstance().getGlobalExternalPath(".emoji/diy/gen/") + stringArray[i + 1];
                } catch (StoragePermissionException e) {
                    return;
                }
                if (!new File(target).exists()) {
                    BaseFileUtils.copyAsset(InputCoreManager.imeService, source, target);
                }
            }
            InputCoreManager.coreSettings.setFlag(2858, true);
        }
    }

    /**
     * While a preview is up, the next touch only dismisses it. It also suppresses the pressed
     * state, clears the touch and runs the release steps so no cell is committed.
     */
    @Override
    protected boolean isBlocked() {
        if (popupShowing) {
            InputCoreManager.popupContainer.dismiss();
            popupShowing = false;
            touchAllowed = false;
            resetTouch();
            onRelease();
            return true;
        }
        return false;
    }

    /**
     * On tab 0 a long press on delete starts repeat. On tabs 2 and 3, a valid cell opens a
     * preview: an animated one when a gif sibling or AR gif exists, a static copy otherwise, or a
     * video for AR type 333. The result is always false.
     */
    @Override
    public boolean onLongPressAt(int x, int y) {
        if (tabIndex == 0) {
            Rect delete = deleteRect;
            if (delete != null && delete.contains(x, y)) {
                startRepeat();
                return false;
            }
        }
        int tab = tabIndex;
        if (tab != 2 && tab != 3) {
            return false;
        }
        if (recommendShowing) {
            return false;
        }
        EmojiCell cell = findCellAt(x, y);
        if (!isCellValid(cell)) {
            return false;
        }
        Drawable drawable;
        String videoPath;
        switch (tabIndex) {
            case 2: {
                int page = pageIndex;
                // Tab 2 position 0 previews recent tietu, position 1 recommend tietu, and later
                // positions a downloaded package.
                if (page == 0) {
                    TietuInfo info = (TietuInfo) tietuRecent.getTietuInfos().get(cell.index);
                    drawable = getTietuDrawable(cell, tietuRecent.getImagePath(info));
                    videoPath = null;
                    break;
                }
                if (page == 1) {
                    TietuInfo info = recommendTietus.get(cell.index);
                    drawable = getTietuDrawable(cell, tietuRecommender.getImagePath(info));
                    videoPath = null;
                    break;
                }
                drawable = getCellDrawable(cell);
                videoPath = null;
                break;
            }
            case 3: {
                int page = pageIndex;
                if (page == 0) {
                    drawable = cell.drawable.getConstantState().newDrawable();
                    videoPath = null;
                    break;
                }
                if (page == 1) {
                    drawable = getMaterialDrawable(cell);
                    if (drawable == null) {
                        ArResourceInfo resource = resourceList.get(cell.index);
                        videoPath = resource.type == 333 ? resource.url : null;
                        break;
                    }
                    videoPath = null;
                    break;
                }
            }
            default:
                drawable = null;
                videoPath = null;
                break;
        }
        if (drawable != null) {
            EmojiPreviewPopup popup = new EmojiPreviewPopup(InputCoreManager.popupContainer, popupAnchor, false);
            if (drawable instanceof BitmapDrawable) {
                popup.setPreviewDrawable(drawable, false);
            } else {
                popup.setPreviewDrawable(drawable, true);
            }
            if (InputCoreManager.popupContainer != null) {
                InputCoreManager.popupContainer.dismiss();
                InputCoreManager.popupContainer.setPopupHandler(popup);
                InputCoreManager.popupContainer.showAt(InputCoreManager.imeService.getKeymapViewManager().getContainer());
                popupShowing = true;
            }
        } else if (!TextUtils.isEmpty(videoPath)) {
            EmojiPreviewPopup popup = new EmojiPreviewPopup(InputCoreManager.popupContainer, popupAnchor, true);
            popup.setVideoPath(videoPath);
            if (InputCoreManager.popupContainer != null) {
                InputCoreManager.popupContainer.dismiss();
                // The hardware layer is set before a video preview is shown.
                InputCoreManager.popupContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                InputCoreManager.popupContainer.setPopupHandler(popup);
                InputCoreManager.popupContainer.showAt(InputCoreManager.imeService.getKeymapViewManager().getContainer());
                popupShowing = true;
            }
        }
        return false;
    }

    /**
     * Valid means a cell exists, has a drawable and has an index from 0 up to cellCount inclusive.
     */
    private boolean isCellValid(EmojiCell cell) {
        return cell != null && cell.index <= cellCount && cell.index >= 0 && cell.drawable != null;
    }

    /**
     * Like the touch lookup above but for any point and without waiting for loads; currentPage
     * must exist.
     */
    private EmojiCell findCellAt(int x, int y) {
        Rect page = pageRect;
        if (page == null) {
            return null;
        }
        int pageX = x + mOffset % page.width();
        for (EmojiCell cell : (currentPage.getIndex() == currentPageIndex ? currentPage : nextPage).getCells()) {
            if (cell != null && cell.rect != null && cell.rect.contains(pageX, y)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Previews a package cell as the gif that shares its path when that file exists, e.g.
     * "x/12.png" becomes "x/12.gif". A gif that fails to open gives null; otherwise a copy of the
     * static drawable is returned.
     */
    private Drawable getCellDrawable(EmojiCell cell) {
        if (tietuPairs == null) {
            return null;
        }
        int index = cell.index;
        Pair<Integer, String>[] pairs = tietuPairs;
        if (index >= pairs.length) {
            return null;
        }
        String gifPath = pairs[index].second.replaceFirst("\\.(\\w){3}\\b", ".gif");
        if (new File(gifPath).exists()) {
            AnimatedDrawable animatedDrawable = null;
            try {
                animatedDrawable = new AnimatedDrawable(gifPath);
            } catch (IOException e) {}
            return animatedDrawable;
        }
        return cell.drawable.getConstantState().newDrawable();
    }

    /**
     * Same gif-sibling rule for a given image path.
     */
    private Drawable getTietuDrawable(EmojiCell cell, String path) {
        String gifPath = path.replaceFirst("\\.(\\w){3}\\b", ".gif");
        if (BaseFileUtils.exists(gifPath)) {
            AnimatedDrawable animatedDrawable = null;
            try {
                animatedDrawable = new AnimatedDrawable(gifPath);
            } catch (IOException e) {}
            return animatedDrawable;
        }
        return cell.drawable.getConstantState().newDrawable();
    }

    /**
     * AR type 222 previews the static thumbnail, and type 111 the gif at its url when present.
     * Other types return null so the caller can try a video.
     */
    private Drawable getMaterialDrawable(EmojiCell cell) {
        if (resourceList == null) {
            return null;
        }
        int index = cell.index;
        if (index < resourceList.size() && index >= 0) {
            ArResourceInfo resource = resourceList.get(index);
            if (resource.type == 222) {
                return cell.drawable.getConstantState().newDrawable();
            }
            if (resource.type == 111) {
                String url = resource.url;
                if (new File(url).exists()) {
                    AnimatedDrawable animatedDrawable = null;
                    try {
                        animatedDrawable = new AnimatedDrawable(url);
                    } catch (IOException e) {}
                    return animatedDrawable;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Saves the cell's bounds as the popup anchor, then animates them inward by up to 5% of the
     * width on every side, e.g. 10 pixels for a 200-pixel cell. A running bounce is not restarted.
     */
    private void startBounceAnimation(EmojiCell cell) {
        popupAnchor.set(cell.drawBounds);
        float shrink = cell.drawBounds.width() * 0.05F;
        int top = cell.drawBounds.top;
        int left = cell.drawBounds.left;
        int right = cell.drawBounds.right;
        int bottom = cell.drawBounds.bottom;
        ValueAnimator animator = bounceAnimator;
        if (animator != null && animator.isRunning()) {
            return;
        }
        animationReversed = false;
        bounceAnimator = ValueAnimator.ofFloat(0.0F, shrink);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float floatValue = (Float) animation.getAnimatedValue();
                int newTop = (int) (top + floatValue);
                int newLeft = (int) (left + floatValue);
                int newRight = (int) (right - floatValue);
                int newBottom = (int) (bottom - floatValue);
                if (cell.drawBounds != null) {
                    cell.drawBounds.set(newLeft, newTop, newRight, newBottom);
                    InputCoreManager.imeService.softKeyboardView.invalidate();
                }
            }
        });
        bounceAnimator.start();
    }

    /**
     * Plays the bounce backwards once per bounce; the flag stops a second reverse.
     */
    private void reverseBounce() {
        ValueAnimator animator = bounceAnimator;
        if (animator != null && !animationReversed) {
            animator.reverse();
            animationReversed = true;
        }
    }

    /**
     * Reloads emoji id lists, e.g. after recent emoji changed.
     */
    public void reloadEmojiIds() {
        emojiIds = EmojiIndexManager.getInstance().loadRecentList();
    }

    public EmojiRecommendView getExtraPanel() {
        return extraPanel;
    }

    /**
     * The default skin uses fixed colours. Other skins take text colours from the skin style, or
     * from ColorPicker when the style is missing or gives 0, and derive border, dim and hint
     * colours by masking the alpha byte of the unselected colour.
     */
    private void refreshColors() {
        if (SkinManager.getSettings().isDefaultSkin() && !ThemeColors.isBlackSkinAvailable()) {
            cellBackColor = -657414;
            itemHintColor = -8355712;
            textColor = -8680546;
            recentHintColor = -5852221;
        } else {
            backColor = ColorPicker.getFloatColor();
            selectedBackColor = 822083583;
            if (KeyMapSkin.layerLevel > 0 && KeyMapSkin.defaultStyle != null) {
                unselectedColor = KeyMapSkin.defaultStyle.textNormalColor;
                if (unselectedColor == 0) {
                    unselectedColor = ColorPicker.getUnSelectedColor();
                }
                selectedTextColor = KeyMapSkin.defaultStyle.selectedTextColor;
                if (selectedTextColor == 0) {
                    selectedTextColor = ColorPicker.getSelectedColor();
                }
                cellBorderColor = unselectedColor & 0x19ffffff;
                if (KeyMapSkin.layerLevel == 1) {
                    cellBackColor = backColor & 0xffffffff;
                } else {
                    cellBackColor = backColor & 0xb2ffffff;
                }
            } else {
                unselectedColor = ColorPicker.getUnSelectedColor();
                selectedTextColor = ColorPicker.getSelectedColor();
                cellBorderColor = unselectedColor & 0x19ffffff;
                cellBackColor = backColor;
            }
            selectedColor = selectedTextColor;
            int color = unselectedColor;
            dimColor = 0x96ffffff & color;
            itemHintColor = 0x68ffffff & color;
            textColor = color;
            recentHintColor = color;
            panelBackColor = backColor;
            selectedBackgroundColor = selectedBackColor;
        }
    }

    /**
     * Recomputes colours first, so the value follows the current skin.
     */
    public int getCellBackColor() {
        refreshColors();
        return cellBackColor;
    }

    /**
     * Skips the base layout while the AR tab is active with the search service on.
     */
    @Override
    protected void applyLayout() {
        if (InputCoreManager.coreSettings.getByteValue(2592) == 3 && InputCoreManager.imeService.isSearchServiceOn()) {
            return;
        }
        super.applyLayout();
    }

    /**
     * Empty; computeLayout calls it after placing the tab bar.
     */
    private final void onLayoutComputed() {}

    /**
     * The panel is never bound.
     */
    @Override
    public boolean isBindable() {
        return false;
    }
}
