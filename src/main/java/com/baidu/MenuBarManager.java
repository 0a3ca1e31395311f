/*
 * Manages the input method's menu bar. It builds the ordered list of menu icons, computes scale
 * and layout offsets, and holds shared drawing resources. refreshMenu rebuilds the list from the
 * code list stored in the menu delegate. That list mixes built-in functions with configured items
 * from the config manager, which receive codes from 7936 up. Most layout and cache state is static
 * and shared by all instances: ensureInitialized loads the theme version once and then sets up the
 * icon, popup-icon and logo caches, and reset clears them so the next call reloads. Instances add
 * the icon style painter, listener lists and a logo drawable.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.reconstruction.MenuIconList;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.BitmapUtils;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MenuBarManager {

    /**
     * Popup unit size copied by updateScale; getDisplayScale snaps it to 0.75, 1, 1.5, 2 or 3 and
     * divides the density bucket by it.
     */
    private static float baseScale;
    /**
     * Set by updateScale: 1.33 when the unit size exceeds 4, otherwise whatever
     * BaseManager.computeRatio returns for that size.
     */
    public static float scaleRatio;
    public static int spacingValue;
    /**
     * Written as a side effect of getTopMargin; it has no setter of its own.
     */
    public static int adjustedTopMargin;
    /**
     * The hide flags and max heights are each kept as a pair. Getters and setters choose between
     * the two with AppContext.isPortrait, and while it is true they use the Landscape-named
     * fields.
     */
    private static boolean hidePortrait;
    private static boolean hideLandscape;
    private static int maxHeightLandscape;
    private static int maxHeightPortrait;
    // -1 means the theme version has not been loaded yet
    private static final AtomicInteger themeVersion = new AtomicInteger(-1);
    public static boolean menuVisible = false;
    public static boolean menuExpanded = false;
    public static boolean menuRefreshed = false;
    /**
     * Pixel widths scaled from 50 and 60 units; onInit recomputes both from the current scale.
     */
    private static int smallItemWidth = (int) (AppContext.getScale() * 50f);
    private static int largeItemWidth = (int) (AppContext.getScale() * 60f);
    /**
     * Built lazily by getBackground together with its night variant; onExit recycles both.
     */
    private static Bitmap backgroundBitmap;
    private static Bitmap nightBackgroundBitmap;
    public Bitmap logoBitmap;
    private static boolean logoShown = false;
    public Drawable backgroundDrawable;
    private static Rect backgroundRect;
    public static byte displayMode;
    public static int menuType;
    public static int displayState = 0;
    /**
     * Created in onInit, which the constructor calls; the paint, color and filter methods below
     * all delegate to it.
     */
    private MenuIconStyle backgroundPainter;
    public static int itemPadding;
    /**
     * Configured items from ConfigManager, each coded 7936 plus its config index, kept in
     * descending position order; static, so shared by all instances and cleared by reset.
     */
    private static List<MenuEntry> iconList;
    public static boolean hasLogo = false;
    /** True while the menu icon set is loaded and the menu icons are drawn from it. */
    public static boolean enabledM;
    /**
     * Captured once at construction from AppContext.menuBarHeight; later changes to that value are
     * not seen here.
     */
    private int baseTop = AppContext.menuBarHeight;
    private Rect marginRect = new Rect();
    private List<ContextUpdateListener> mObservers = new ArrayList<>();
    private List<ScrollStateListener> scrollListeners = new ArrayList<>();
    /**
     * The icons actually shown, cleared and refilled by refreshMenu.
     */
    private MenuIconList menuIconList = new MenuIconList();
    /**
     * Source of the stored code list; it is told of every insert, removal and move through
     * onStateChanged and onItemMoved.
     */
    private MenuDelegate menuStore;
    private int mWidth;
    private Object lock = new Object();
    /**
     * Volatile so that the unlocked test in ensureInitialized sees the write made inside the lock.
     */
    private static volatile boolean initialized = false;

    /**
     * The delegate is built first because onInit ends with refreshMenu, which reads the delegate's
     * code list.
     */
    public MenuBarManager(Context context) {
        this.menuStore = new MenuDelegate();
        onInit();
    }

    /**
     * Returns the live shown list, not a copy; refreshMenu clears and refills this same object.
     */
    public List<MenuEntry> getMenuList() {
        return menuIconList;
    }

    public Rect getMarginRect() {
        return marginRect;
    }

    /**
     * Short side minus navigation bar height, plus the top offset and the shortfall from
     * getExtraOffset. Example: short side 1080, bar 0, offset 120 and shortfall 30 give 1230.
     */
    public int getMinHeight() {
        return AppContext.shortSide - MenuBarManager.getBottomBarHeight()
                + getTotalTopOffset() + getExtraOffset();
    }

    public int getBaseTop() {
        return baseTop;
    }

    public void setDrawCircleBack(boolean circle) {
        backgroundPainter.setDrawCircleBack(circle);
    }

    /**
     * Releases the static icon cache and recycles both backgrounds. getBackground rebuilds them on
     * next use because it checks for null or recycled bitmaps.
     */
    public static void onExit() {
        MenuIconCache.getInstance().release();
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (nightBackgroundBitmap != null && !nightBackgroundBitmap.isRecycled()) {
            nightBackgroundBitmap.recycle();
            nightBackgroundBitmap = null;
        }
    }

    /**
     * Returns 1.0 for theme version 1. Otherwise it divides the bucket from computeScaleLevel by
     * the snapped base scale. Example: bucket 3 with baseScale 1.7, which snaps to 1.5, gives 2.0.
     * Before updateScale runs, baseScale is 0 and snaps to 0.75.
     */
    public static float getDisplayScale() {
        if (themeVersion.get() == -1) {
            initThemeVersion();
        }

        if (themeVersion.get() == 1) {
            return 1.0f;
        }
        return computeScaleLevel() / snapScale(baseScale);
    }

    /**
     * Maps a density to the bucket 1, 1.5, 2 or 3, with inclusive lower bounds, so 1.7 gives 1.5
     * and 2.0 gives 2. Custom layouts bucket AppContext.scaleFactor directly.
     */
    private static float computeScaleLevel() {
        if (SkinManager.getInstance().isCustomLayout()) {
            if (AppContext.scaleFactor < 1.5f) {
                return 1f;
            } else if (AppContext.scaleFactor < 2f) {
                return 1.5f;
            } else if (AppContext.scaleFactor < 3f) {
                return 2f;
            } else {
                return 3f;
            }
        } else {
            // Width stays 0 when any link of the skin panel chain is missing, and that 0 is passed
            // to getDensityScale.
            int skinWidth = 0;
            if (KeyMapSkin.sInstance != null && KeyMapSkin.sInstance.panel != null
                    && KeyMapSkin.sInstance.panel.bounds != null) {
                skinWidth = KeyMapSkin.sInstance.panel.bounds.width();
            }

            float scale = InputCoreManager.getDensityScale(skinWidth, AppContext.isPortrait);
            // A nonzero CSS width replaces the panel-based value and is always measured as
            // portrait.
            if (KeyMapSkin.cssLoader != null && KeyMapSkin.cssLoader.cssWidth != 0) {
                scale = InputCoreManager.getDensityScale(KeyMapSkin.cssLoader.cssWidth, true);
            }

            if (scale < 1.5f) {
                return 1f;
            } else if (scale < 2f) {
                return 1.5f;
            } else if (scale < 3f) {
                return 2f;
            } else {
                return 3f;
            }
        }
    }

    /**
     * Zero when no candidate painter exists, otherwise the painter's measured height.
     */
    public static int getCandidateHeight() {
        if (AppContext.imeService.candidateView.candidatePainter != null) {
            return AppContext.imeService.candidateView.candidatePainter.measureHeight(true);
        }
        return 0;
    }

    public static int getExtraHeight() {
        if (ImeSettings.showCandidateHeight)
            return MenuBarManager.getCandidateHeight();
        else
            return 0;
    }

    public static int getFreeHeight() {
        return AppContext.menuBarHeight - AppContext.menuBarInset;
    }

    public static int getHeaderHeight() {
        return (int) (AppContext.getScale() * 39);
    }

    public static boolean isCandidateShown() {
        return ImeSettings.candidateShown;
    }

    public static int getBottomBarHeight() {
        if (AppContext.miniMapMode > 0)
            return NavigationBar.getBottom();
        else
            return 0;
    }

    public static int getBodyHeight() {
        return AppContext.screenHeight - getBottomBarHeight();
    }

    /**
     * Reads the field chosen by orientation, and setMaxHeight writes under the same test, so the
     * values for the two orientations are kept apart.
     */
    public static int getMaxHeight() {
        if (AppContext.isPortrait) {
            return maxHeightLandscape;
        }
        return maxHeightPortrait;
    }

    public static void setMaxHeight(int maxHeight) {
        if (AppContext.isPortrait) {
            maxHeightLandscape = maxHeight;
        } else {
            maxHeightPortrait = maxHeight;
        }
    }

    /**
     * Always false while the candidate row is shown, whatever the stored flag says.
     */
    public static boolean isHideEnabled() {
        if (isCandidateShown())
            return false;
        if (AppContext.isPortrait) {
            return hideLandscape;
        }
        return hidePortrait;
    }

    public static void setHideEnabled(boolean enabled) {
        if (AppContext.isPortrait) {
            hideLandscape = enabled;
        } else {
            hidePortrait = enabled;
        }
    }

    public void setLogoShown(boolean shown) {
        logoShown = shown;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Removes the feedback and developer-mode items, reporting each removal to the delegate, then
     * re-inserts every configured item not already shown. Nothing is re-inserted when there are no
     * configured items or the dark theme is in use.
     */
    private void updateFeedbackEntries() {
        if (menuIconList == null || iconList == null) {
            return;
        }
        FunctionMenuItem feedbackItem =
                MenuFunctionHelper.createMenuItem(MenuFunction.CLICK_INDEX_FEEDBACK);
        // Uses the list's indexOf, so a freshly built item finds the shown one only through
        // equals.
        int index = menuIconList.indexOf(feedbackItem);
        if (index != -1) {
            menuIconList.removeIconAt(index);
            menuStore.onStateChanged(false, index);
        }

        FunctionMenuItem developerItem =
                MenuFunctionHelper.createMenuItem(MenuFunction.CLICK_INDEX_DEVELOPER_MODE);
        index = menuIconList.indexOf(developerItem);
        if (index != -1) {
            menuIconList.removeIconAt(index);
            menuStore.onStateChanged(false, index);
        }
        if (iconList.size() == 0 || AppContext.shouldUseDarkTheme())
            return;

        // Here index holds the developer item's former position, or -1. When it equals the header
        // index, inserts start one slot later. Example: with a nonzero menu bar height the header
        // index is 4, so a developer item found at 4 moves inserts to 5.
        int headerIndex = getHeaderIndex();
        if (index != headerIndex) {
            headerIndex = getHeaderIndex();
        } else {
            headerIndex = getHeaderIndex() + 1;
        }
        for (int i = 0; i < iconList.size(); i++) {
            MenuEntry item = iconList.get(i);
            // Each item goes to the header index plus its own position, and entries that are not
            // beans use offset 0. Example: header 4 and position 2 give slot 6.
            int itemIndex = item instanceof MenuItemBean ? ((MenuItemBean) item).position : 0;
            if (menuIconList.contains(item))
                continue;
            menuIconList.insertIcon(headerIndex + itemIndex, item);
            menuStore.onStateChanged(true, headerIndex + itemIndex);
        }
    }

    /**
     * True only when list1 is non-empty, both lists hold the same number of codes from 7936 up,
     * and list1 contains every code in list2. Example: list1 [1, 7936, 7937] with list2 [7936,
     * 7937] is true; list2 [7936] is false because the counts 2 and 1 differ.
     */
    private boolean containsAllIcons(List<Short> list1, List<Short> list2) {
        if (ArrayUtils.isEmpty(list1))
            return false;
        int count1 = 0;
        if (!ArrayUtils.isEmpty(list2)) {
            for (Short item : list2) {
                if (item >= 7936)
                    count1++;
            }
        }

        int count2 = 0;
        for (Short item : list1) {
            if (item >= 7936)
                count2++;
        }

        return (count2 == count1) && list1.containsAll(list2);
    }

    /**
     * Skips a listener that is already registered; addObserver has no such check.
     */
    public void addScrollListener(ScrollStateListener listener) {
        if (!scrollListeners.contains(listener))
            scrollListeners.add(listener);
    }

    /**
     * Hands the scroll start x to each listener in registration order.
     */
    public void notifyScroll(int startX) {
        for (int i = 0; i < scrollListeners.size(); i++) {
            scrollListeners.get(i).update(startX);
        }
    }

    public void notifyFinishScroll() {
        for (int i = 0; i < scrollListeners.size(); i++) {
            scrollListeners.get(i).onFinishScroll();
        }
    }

    /**
     * Index of the first shown item with the given function, or -1 when there is none or no list.
     */
    public int indexOfFunction(MenuFunction menuFunction) {
        if (menuIconList == null) {
            return -1;
        }
        for (int i = 0; i < menuIconList.size(); i++)
            if (((MenuEntry) menuIconList.get(i)).getMenuFunction() == menuFunction)
                return i;
        return -1;
    }

    /**
     * Double-checked locking on the class, so the theme version is loaded and the caches are set
     * up once until reset clears the flag.
     */
    public static void ensureInitialized() {
        if (!initialized) {
            synchronized (MenuBarManager.class) {
                if (!initialized) {
                    initThemeVersion();
                    applyLayout(themeVersion.get());
                    initialized = true;
                }
            }
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Locks on the atomic itself so concurrent callers build only one ThemeLoader; the re-check
     * inside the lock skips loading when another thread has already finished.
     */
    private static void initThemeVersion() {
        if (themeVersion.get() == -1) {
            synchronized (themeVersion) {
                if (themeVersion.get() == -1) {
                    ThemeLoader loader = new ThemeLoader();
                    loader.init();
                    themeVersion.set(loader.getVersion());
                }
            }
        }
    }

    /**
     * The icon file of a configured menu item: kind 2 the plain icon, kind 3 the icon for themes
     * other than version 1.
     */
    public static String getMenuKey(byte kind, int id) {
        return PathManager.getInstance().getPrivateFilesPath("menu_icon_" + id + "_" + kind);
    }

    public static int getThemeVersion() {
        return themeVersion.get();
    }

    /**
     * Recomputes the scale values, then initialises the icon, popup and logo caches with the
     * version and the state stored under preference 218.
     */
    private static void applyLayout(int version) {
        updateScale();
        int state = PrefsHolder.prefs.getInt(218, 0);
        // While the game keyboard is active, both version and state are forced to 0.
        if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            version = 0;
            state = 0;
        }

        MenuIconCache.getInstance().init(version, state);
        PopIconCache.getInstance().init(version, state);
        MenuLogoCache.getInstance().init(version, state);
    }

    /**
     * Holds the class lock as ensureInitialized does, so a reset cannot interleave with
     * initialisation. Afterwards, the next ensureInitialized or getDisplayScale call reloads the
     * theme version.
     */
    public static void reset() {
        synchronized (MenuBarManager.class) {
            MenuIconCache.getInstance().release();
            MenuLogoCache.getInstance().release();
            PopIconCache.getInstance().release();
            if (iconList != null) {
                iconList.clear();
            }
            themeVersion.set(-1);
            initialized = false;
        }
    }

    /**
     * Returns screen height minus short side minus the top offset. A nonzero offset is first
     * raised to at least keyboard height plus item padding. Example: screen 2340, short side 1080
     * and offset 100 raised to 900 give 360.
     */
    public int getTopMargin() {
        int margin = getTotalTopOffset();
        int baseHeight = 0;
        // Any failure reaching the current panel leaves the floor at 0, so the offset is used
        // unchanged.
        try {
            baseHeight =
                    AppContext.imeService.softKeyboardView.currentPanel.getKeyboardHeight()
                            + MenuBarManager.itemPadding;
        } catch (Exception e) {
            baseHeight = 0;
        }

        if (margin != 0) {
            margin = (margin > baseHeight) ? margin : baseHeight;
        }
        int topPadding = AppContext.screenHeight - AppContext.shortSide - margin;
        // Side effect: stores the padding plus the candidate height. It subtracts 16 scaled units
        // when a logo is shown, hiding is off and AppContext.isPortrait is false.
        adjustedTopMargin = topPadding + getExtraHeight();
        if (MenuBarManager.hasLogo && !isHideEnabled() && !AppContext.isPortrait) {
            adjustedTopMargin -= (int) (AppContext.getScale() * 16);
        }
        return topPadding;
    }

    /**
     * How far the top offset falls short of keyboard height plus item padding. It is 0 when the
     * offset is 0, no panel exists or the offset already exceeds the target. Example: offset 100
     * and target 150 give 50.
     */
    public int getExtraOffset() {
        int offset = 0;
        int margin = getTotalTopOffset();
        if (margin != 0 && AppContext.imeService.softKeyboardView.currentPanel != null) {
            int targetMargin = AppContext.imeService.softKeyboardView.currentPanel
                    .getKeyboardHeight()
                    + MenuBarManager.itemPadding;
            if (margin > targetMargin)
                return offset;
            offset = targetMargin - margin;
        }
        return offset;
    }

    public int getBottomMargin() {
        int bottom = 0;
        if (AppContext.miniMapMode > 0)
            bottom = NavigationBar.getBottom();
        return bottom;
    }

    public void addObserver(ContextUpdateListener listener) {
        mObservers.add(listener);
    }

    /**
     * Invalidates the candidate view from any thread, then passes the service to each observer in
     * registration order.
     */
    private void notifyObservers() {
        AppContext.imeService.candidateView.postInvalidate();
        for (int i = 0; i < mObservers.size(); i++) {
            mObservers.get(i).update(AppContext.imeService);
        }
    }

    /**
     * Rebuilds the shown list from the delegate's stored codes, then stores preferenceValue under
     * key 218 and refreshes key scaling. Observers are notified only when isRebuild is set.
     */
    public void refreshMenu(int preferenceValue, boolean isRebuild) {

        menuIconList.clear();
        List<Short> menuList = menuStore.getMenuList();
        // Configured items are reloaded before the check below, which compares the stored codes
        // against them.
        loadIconList();
        if (ArrayUtils.isEmpty(iconList)) {
            removeIconEntries(menuList);
        } else {
            List<Short> iconCodes = new ArrayList<>();
            for (int i = 0; i < iconList.size(); i++) {
                iconCodes.add(iconList.get(i).getOrder());
            }

            // When the stored config codes no longer match the loaded items exactly, every code
            // from 7936 up is dropped from the stored list, leaving only built-in functions.
            if (!containsAllIcons(menuList, iconCodes)) {
                removeIconEntries(menuList);
            }
        }

        MenuEntry menuItem;
        PreferenceStore sp = PrefsHolder.prefs;
        for (int i = 0; i < menuList.size(); i++) {
            short code = menuList.get(i);
            MenuFunction function = MenuFunctionCodes.getMenuFunction(code);
            // Codes below 7936 map to built-in functions; both sides of the split at 3865 make the
            // same call.
            if (code < 3865) {
                menuIconList.addIcon(MenuFunctionHelper.createMenuItem(function));
            } else {
                // codes from 7936 on belong to items loaded from the function config
                if (code >= 7936) {
                    // Adds every configured item whose order equals the code. On an exception the
                    // code is removed from the stored list and i steps back, so the following code
                    // is not skipped.
                    try {
                        for (int j = 0; j < iconList.size(); j++) {
                            menuItem = iconList.get(j);
                            if (menuItem.getOrder() != code)
                                continue;
                            menuIconList.addIcon(menuItem);
                        }
                    } catch (Exception e) {
                        menuList.remove(i);
                        i--;
                    }
                    continue;
                }
                menuIconList.addIcon(MenuFunctionHelper.createMenuItem(function));
            }
        }
        // The shown list records the stored codes as they stand after any removals above.
        menuIconList.setCodes(menuList);
        // The black skin drops the night-mode item from the shown list.
        if (ThemeColors.isBlackSkin()) {
            FunctionMenuItem nightModeItem =
                    MenuFunctionHelper.createMenuItem(MenuFunction.CLICK_INDEX_NIGHTMODE);
            if (menuIconList.indexOf(nightModeItem) > -1)
                menuIconList.remove(nightModeItem);
        }

        // Feedback and developer entries are left untouched while the game keyboard is active.
        if (!GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            updateFeedbackEntries();
        }
        if (isRebuild) {
            notifyObservers();
        }
        sp.putIntAt(218, preferenceValue);
        sp.apply();
        KeyScaler.refreshScale();
    }

    /**
     * Removes in place through the iterator, which avoids the index shifting that removal by
     * position inside a loop would cause.
     */
    private void removeIconEntries(List<Short> menuList) {
        if (ArrayUtils.isEmpty(menuList)) {
            return;
        }
        Iterator<Short> iter = menuList.iterator();
        while (iter.hasNext()) {
            Short value = iter.next();
            if (value >= 7936)
                iter.remove();
        }
    }

    /**
     * Resets the orientation flags, widths and logo flag, recomputes scale, creates the painter
     * and recycles any logo. It then rebuilds the menu with the stored preference value, without
     * notifying observers.
     */
    public void onInit() {
        hidePortrait = false;
        hideLandscape = false;
        smallItemWidth = (int) (AppContext.getScale() * 50f);
        largeItemWidth = (int) (AppContext.getScale() * 60f);
        logoShown = false;
        updateScale();
        backgroundPainter = new MenuIconStyle();
        onClose();
        refreshMenu(PrefsHolder.prefs.getInt(218, 0), false);
    }

    public void onClose() {
        if (logoBitmap != null) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
    }

    /**
     * The unit size is scaleFactor × 1.32 × keyboard percent / 100 in landscape with the layout
     * flag on, and the plain scale otherwise. Example: scaleFactor 2 at 100 percent gives 2.64.
     */
    public static void updateScale() {
        if (AppContext.isLayoutFlagOn() && !AppContext.isPortrait) {
            ArrowPopupBase.unitSize = AppContext.scaleFactor * 1.32F * AppContext.keyboardScalePercent / 100.0f;
        } else {
            ArrowPopupBase.unitSize = AppContext.getScale();
        }

        baseScale = ArrowPopupBase.unitSize;
        if (ArrowPopupBase.unitSize > 4f) {
            scaleRatio = 1.33f;
        } else {
            scaleRatio = BaseManager.computeRatio(ArrowPopupBase.unitSize, true);
        }
        // Padding is 20 scaled units; it is also the slack added to keyboard height in
        // getTopMargin and getExtraOffset.
        MenuBarManager.itemPadding = (int) (AppContext.getScale() * 20f);
    }

    /**
     * Base top captured at construction, plus the candidate height when that setting is on.
     */
    public int getTotalTopOffset() {
        return baseTop + getExtraHeight();
    }

    public void applyPaint(Paint paint) {
        backgroundPainter.setIconPaint(paint);
    }

    public void applyStrokePaint(Paint paint) {
        backgroundPainter.setOutlinePaint(paint);
    }

    public void applyTextPaint(Paint paint) {
        backgroundPainter.setTextPaint(paint);
    }

    public MenuIconStyle getBackgroundPainter() {
        return backgroundPainter;
    }

    public void setColorFilter(ColorFilter filter) {
        backgroundPainter.setNormalFilter(filter);
    }

    public void setStrokeColorFilter(ColorFilter filter) {
        backgroundPainter.setHighlightFilter(filter);
    }

    public ImeService getImeService() {
        return AppContext.imeService;
    }

    public int getBackColor() {
        return backgroundPainter.getFloatColor();
    }

    public void setBackColor(int backColor) {
        backgroundPainter.setFloatColor(backColor);
    }

    public int getUnselectedColor() {
        return backgroundPainter.getUnselectedColor();
    }

    public void setUnselectedColor(int color) {
        backgroundPainter.setUnselectedColor(color);
    }

    public int getSelectedColor() {
        return backgroundPainter.getSelectedColor();
    }

    public void setSelectedColor(int color) {
        backgroundPainter.setSelectedColor(color);
    }

    public void setNinePatch(NinePatch mPrev) {
        backgroundPainter.setNinePatch(mPrev);
    }

    /**
     * Stores position and size as left, top, right and bottom: (10, 20, 100, 50) gives right 110
     * and bottom 70.
     */
    public void setMarginRect(int x, int y, int w, int h) {
        marginRect.left = x;
        marginRect.top = y;
        marginRect.right = marginRect.left + w;
        marginRect.bottom = marginRect.top + h;
    }

    /**
     * Initialises the caches lazily. CLICK_INDEX_OTHER codes are looked up among configured items,
     * and all others come from the function helper.
     */
    public static Bitmap getIcon(short code) {
        if (!initialized) {
            ensureInitialized();
        }
        MenuFunction function = MenuFunctionCodes.getMenuFunction(code);
        if (function == MenuFunction.CLICK_INDEX_OTHER) {
            return getIconBitmapById(code);
        }
        return MenuFunctionHelper.getMenuIcon(function);
    }

    /**
     * Clears and refills the shared list, and a null function list leaves it empty. Items the
     * loader returns null for are skipped but still use up a code, so codes follow the config
     * index, not the count kept.
     */
    private static void loadIconList() {
        if (iconList == null) {
            iconList = new ArrayList<>();
        }
        iconList.clear();
        List<MenuItemBean> functionList = ConfigManager.getInstance().getFunctionList();
        if (functionList == null) {
            return;
        }
        for (int i = 0; i < functionList.size(); i++) {
            MenuItemBean item = functionList.get(i);
            MenuItemBean menuItem = MenuItemIconLoader.buildItemWithIcon(item,
                    (short) (i + 7936));
            if (menuItem != null) {
                insertSorted(iconList, menuItem);
            }
        }
    }

    // Inserts before the first custom item whose position is not greater than the new one's.
    private static void insertSorted(List<MenuEntry> menus, MenuItemBean menuItem) {
        // Example: positions 5 and 3, then adding 4, yield 5, 4, 3; adding another 4 places it
        // before the existing 4.
        for (int i = 0; i < menus.size(); i++) {
            MenuEntry item = menus.get(i);
            if (item instanceof MenuItemBean) {
                if (menuItem.position < ((MenuItemBean) item).getPosition())
                    continue;
                menus.add(i, menuItem);
                return;
            }
        }
        menus.add(menuItem);
    }

    public static String getFunctionName(short code) {
        MenuFunction function = MenuFunctionCodes.getMenuFunction(code);
        if (function == MenuFunction.CLICK_INDEX_OTHER)
            return getIconDisplayName(code);
        return MenuFunctionHelper.getMenuTitle(function);
    }

    /**
     * Reloads configured items when the list is empty. If no order matches, the final get throws
     * and the cache's default bitmap is returned.
     */
    public static Bitmap getIconBitmapById(short code) {
        if (iconList == null || iconList.isEmpty()) {
            loadIconList();
        }
        int index = 0;
        try {
            for (index = 0; index < iconList.size(); index++) {
                if (iconList.get(index).getOrder() == code) {
                    return iconList.get(index).getIconBitmap();
                }
            }
            return iconList.get(index).getIconBitmap();
        } catch (Exception e) {
            return MenuIconCache.getInstance().getDefaultBitmap();
        }
    }

    public static MenuEntry getIconById(short code) {
        if (iconList == null || iconList.isEmpty()) {
            loadIconList();
        }

        try {
            int i;
            for (i = 0; i < iconList.size(); i++)
                if (iconList.get(i).getOrder() == code)
                    return iconList.get(i);
            // past the end: throws, so null is returned
            return iconList.get(i);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIconDisplayName(short code) {
        // Reads the item whose order equals the code. An unknown code falls back to the
        // default name.
        MenuEntry item = getIconById(code);
        try {
            return item.getDisplayName();
        } catch (Exception e) {
            return MenuFunctionHelper.getResString(R.string.menu_icon_name_default);
        }
    }

    /**
     * 30 scaled units in portrait and 28 otherwise.
     */
    public static int getItemHeightBase() {
        if (AppContext.isPortrait) {
            return (int) (AppContext.getScale() * 30);
        } else {
            return (int) (AppContext.getScale() * 28);
        }
    }

    /**
     * Builds the background on first use or after recycling, recording its bounds and a night
     * copy. The night copy is returned while night mode is on.
     */
    public static Bitmap getBackground() {
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundBitmap = ExtraKeyMap.createBackground((byte) 80, ArrowPopupBase.unitSize);
            if (backgroundBitmap != null) {
                backgroundRect = new Rect();
                backgroundRect.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                nightBackgroundBitmap = BitmapUtils.getNightBitmap(backgroundBitmap);
            }
        }
        if (ImeSettings.nightMode) {
            return nightBackgroundBitmap;
        }
        return backgroundBitmap;
    }

    public static boolean isDisplayModeOne() {
        return displayMode == 1;
    }

    public static void setDisplayMode(byte mode) {
        displayMode = mode;
    }

    public void refreshLogo() {
        if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            return;
        }

        loadLogo();
    }

    /**
     * The logo is decoded only with an unlocked skin; otherwise the background is an opaque fill
     * of the current float color.
     */
    private void loadLogo() {
        if (ThemeState.isSkinUnlocked()) {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the image size, so the real decode below can be
            // downsampled.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                    R.drawable.logo_bg_def, opts);
            // Sample size is twice the height over the short side, truncated. Example: height 1200
            // and short side 1080 give 2400 / 1080 = 2, halving each dimension. Values of 1 or
            // below decode at full size.
            opts.inSampleSize = (opts.outHeight << 1) / AppContext.shortSide;
            opts.inJustDecodeBounds = false;
            logoBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                    R.drawable.logo_bg_def, opts);
            if (logoBitmap != null) {
                BitmapDrawable drawable =
                        new BitmapDrawable(AppContext.imeService.getResources(), logoBitmap);
                if (ImeSettings.nightMode) {
                    // Multiplies each channel by the night-mode version of white and adds nothing,
                    // darkening the logo.
                    drawable.setColorFilter(new LightingColorFilter(
                            GraphicsLibrary.changeToNightMode(0xffffffff), 0));
                }

                backgroundDrawable = drawable;
            } else {
                // OR-ing in 0xff000000 forces full alpha on the picked color.
                backgroundDrawable = new ColorDrawable(0xff000000 | ColorPicker.getFloatColor());
            }

        } else {
            backgroundDrawable = new ColorDrawable(0xff000000 | ColorPicker.getFloatColor());
        }
    }

    /**
     * Passes the move to the delegate's onItemMoved; the shown list itself is not reordered here.
     */
    public void setMenuOffset(int toIndex, int fromIndex) {
        menuStore.onItemMoved(toIndex, fromIndex);
    }

    /**
     * Rounds down to the nearest of 3, 2, 1.5 and 1, and anything below 1 gives 0.75. Example:
     * 2.64 gives 2.
     */
    private static float snapScale(float scale) {
        float snapped = 1f;

        if (scale >= 3f) {
            snapped = 3f;
        } else if (scale >= 2f) {
            snapped = 2f;
        } else if (scale >= 1.5f) {
            snapped = 1.5f;
        } else if (scale >= 1f) {
            snapped = 1f;
        } else {
            snapped = 0.75f;
        }

        return snapped;
    }

    /**
     * Slot where configured items start: 4 while the menu bar has height, 0 when it is 0.
     */
    public static int getHeaderIndex() {
        return AppContext.menuBarHeight == 0 ? 0 : 4;
    }

}
