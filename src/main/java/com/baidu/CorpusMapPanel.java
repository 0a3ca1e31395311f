/*
 * Builds the popup panel for stored phrase categories, with a horizontal tab bar above a ViewPager
 * that has one list page per category. The constructor loads the visible categories and picks the
 * starting index before it builds any view, because both the pager and the tab bar read
 * `categories` and `selectedIndex`. Tab taps and page swipes both go through selectCategory, so
 * the two controls stay in step. Each page's entries are loaded the first time the page is bound
 * and are then cached by category id. Tapping an entry commits its text and dismisses the popup.
 * close() remembers the last category and saves the category list only if a flag was cleared.
 */
package com.baidu;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input.lazy.LazyCateView;
import com.baidu.input.lazy.LazyCorpusManger;
import com.baidu.input_heisha.R;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.HashMap;

public class CorpusMapPanel implements View.OnClickListener {
    /**
     * Inflated during field initialisation, before the constructor body runs, so getRootView
     * returns a view even when the storage check in the constructor returns early.
     */
    private ViewGroup rootView = (ViewGroup) LayoutInflater.from(
            InputCoreManager.getApplication()).inflate(
            R.layout.lazy_corpus_map, null);
    private LazyCorpusColors theme;

    private ArrayList<CateItem> categories;
    private CateItem currentCategory;
    private CategoryPagerAdapter pagerAdapter;
    private LazyCateView categoryView;
    private ViewPager lazyViewPager;

    /**
     * -1 means nothing is selected yet; selectCategory compares against it, so the first real
     * selection always takes effect and records its statistic.
     */
    private int selectedIndex = -1;

    private CateTabPainter<CateItem> categoryScroller;
    /**
     * Maps a category id to its loaded entries; loadItems fills it on demand, and the add button
     * reads its size to choose which screen to launch.
     */
    private HashMap<Integer, ArrayList<CateItem.CorpusEntry>> itemCache;
    private LazyCateAdapter itemAdapter;

    private LazyCorpusManger corpusManager = LazyCorpusManger.getInstance();
    private boolean isMyTab;

    /**
     * Set when a category's nonzero flag is cleared; close() writes the category list back only
     * when this is true.
     */
    private boolean corpusChanged = false;

    public View getRootView() {
        return rootView;
    }

    public CorpusMapPanel() {
        EmojiInitializer.initStorageDirs(InputCoreManager.getApplication());
        // On this early return `categories`, `itemCache` and the views stay unset; close()
        // null-checks the fields it touches for this case.
        if (!InputCoreManager.sdcardAvailable) {
            ToastUtil.show(
                    InputCoreManager.getApplication(),
                    R.string.sdcard_error_tips,
                    Toast.LENGTH_SHORT);
            return;
        }
        // Must come before initView: setupPager and setupCategoryBar both take the list and the
        // index chosen here.
        loadCategories();
        itemCache = new HashMap<Integer, ArrayList<CateItem.CorpusEntry>>(
                categories.size());
        initView();
    }

    private void initView() {
        theme = new LazyCorpusColors();
        rootView.setBackgroundColor(theme.getPopupBgColor());
        // setupPager runs first because the tab bar's selection listener drives `pagerAdapter` and
        // `lazyViewPager`, which it creates.
        setupPager();
        setupCategoryBar();
    }

    private void setupCategoryBar() {
        categoryView
                = (LazyCateView) rootView.findViewById(R.id.corpus_category);
        ViewGroup.LayoutParams catParams = categoryView.getLayoutParams();
        HorizontalScrollView scrollView
                = (HorizontalScrollView) rootView.findViewById(
                R.id.horizontal_scroll_view);
        View cateRoot = rootView.findViewById(R.id.category_root);
        final View divider = rootView.findViewById(R.id.map_divider);
        // The dark theme uses a fixed grey divider, darkened in night mode. Otherwise the mask
        // keeps the press colour's RGB and ANDs its alpha with 0x19, e.g. 0xFF336699 becomes
        // 0x19336699.
        if (LazyCorpusColors.isDarkTheme()) {
            int dividerColor = ImeSettings.nightMode ? GraphicsLibrary
                    .changeToNightMode(0xFFc8cacc) : 0xFFc8cacc;
            divider.setBackgroundColor(dividerColor);
            cateRoot.setBackgroundColor(theme.getCateBgColor());
        } else {
            //divider 用颜色pressBgColor，透明度为0x19
            int dividerColor = theme.getCatePressBgColor() & 0x19ffffff;
            divider.setBackgroundColor(dividerColor);
            cateRoot.setBackgroundColor(theme.getCatePressBgColor());
        }
        scrollView.setBackgroundColor(theme.getCateBgColor());

        categoryScroller = new CateTabPainter<CateItem>(theme, scrollView);
        categoryView.setScrollInterface(categoryScroller);
        categoryScroller.setItems(categories);
        // Edits the layout params object in place; the new height applies when the view is next
        // laid out.
        catParams.height = MapDimens.getPanelHeight();
        // A tab tap hides the guide, moves the pager and selects the category. The pager's
        // onPageSelected then calls selectCategory again, which does nothing because the index is
        // already current.
        categoryScroller.setSelectListener(new LazyCateView.ItemUpdateListener() {

            @Override
            public void onItemChanged(int newPos, Object item) {
                pagerAdapter.hideGuide();
                if (item instanceof CateItem){
                    lazyViewPager.setCurrentItem(newPos);
                    selectCategory(newPos);
                }
            }
        });
        // Highlights the tab that loadCategories chose.
        categoryScroller.setSelectedIndex(selectedIndex);

        ImageView imageView
                = (ImageView) rootView.findViewById(R.id.corpus_back);
        imageView.getDrawable().setColorFilter(theme.getLightingFilter());
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = MapDimens.getPanelHeight();
        layoutParams.width = MapDimens.getPanelWidth();
        imageView.setOnClickListener(this);
        imageView.setBackgroundColor(theme.getCateBgColor());
    }

    /**
     * Fills `categories` with the non-hidden categories in manager order and picks the start
     * index. While the New Year mode is active, it selects the New Year category, or position 0 if
     * that category is absent. Otherwise it ranks candidates as described below. selectCategory
     * only sets fields and records a statistic here, so it can run before any view exists.
     */
    private void loadCategories() {
        categories = new ArrayList<CateItem>();
        int selectedCat = LazyCorpusManger.getLastCategoryId();
        ArrayList<CateItem> categories_temp = corpusManager.getCategories();
        if (LazyCorpusManger.isNewYearActive()) {
            int LAZY_NEW_YEAR_id = LazyCorpusManger.DefaultLazy.
                    LAZY_NEW_YEAR.getId();
            int new_year_selected_pos = 0;

            for (int i = 0; i < categories_temp.size(); i++) {
                if (!categories_temp.get(i).hidden) {
                    categories.add(categories_temp.get(i));
                    if (LAZY_NEW_YEAR_id == categories_temp.get(i).id) {
                        new_year_selected_pos = categories.size() - 1;
                    }
                }
            }
            // The guard matters because selectCategory calls categories.get, which would fail on
            // an empty list.
            if (!categories.isEmpty()) selectCategory(new_year_selected_pos);
            return;
        }
        // When the My tab is shown, the remembered category is replaced by the My category, and
        // the special-category search below is skipped.
        isMyTab = LazyCorpusManger.shouldShowMyTab();
        if (isMyTab) {
            selectedCat = LazyCorpusManger.DefaultLazy.LAZY_MY.getId();
        }
        // Legacy order applies only while flag 2699 is unset. The end of this method sets the
        // flag, so later loads take the ranked path.
        boolean legacy_order = !InputCoreManager.coreSettings.getFlag(2699);
        int nature_selected_pos = -1;
        int bitmap_selected_pos = -1;
        int special_selected_pos = -1;
        int lastSelCatPos = -1;
        // Every non-hidden category is added, but once a candidate of a kind is found, later
        // entries skip the remaining checks. For [A flag 0, B flag 1, C flag 2]: B sets bitmap to
        // 1, C sets nature to 2, and C then hits the bitmap `continue`.
        for (int i = 0; i < categories_temp.size(); i++) {
            if (!categories_temp.get(i).hidden) {
                categories.add(categories_temp.get(i));
                if (!legacy_order) {
                    if (categories_temp.get(i).flag == 2
                            && nature_selected_pos == -1) {
                        nature_selected_pos = categories.size() - 1;
                    } else if (nature_selected_pos != -1) {
                        continue;
                    }
                    if (categories_temp.get(i).flag == 1
                            && bitmap_selected_pos == -1) {
                        bitmap_selected_pos = categories.size() - 1;
                    } else if (bitmap_selected_pos != -1) {
                        continue;
                    }
                }
                if (!isMyTab
                        && LazyCorpusManger.isSpecial(categories_temp.get(i))
                        && special_selected_pos == -1) {
                    special_selected_pos = categories.size() - 1;
                } else if (special_selected_pos != -1) {
                    continue;
                }
                if (selectedCat == categories_temp.get(i).id) {
                    lastSelCatPos = categories.size() - 1;
                }
            }
        }
        // Priority is flag-2 position, then flag-1, then special, then the remembered category. In
        // the example above the result is 2.
        int selected_pos =
                nature_selected_pos == -1 ?
                        (bitmap_selected_pos == -1 ?
                                (special_selected_pos == -1 ? lastSelCatPos
                                        : special_selected_pos)
                                : bitmap_selected_pos)
                        : nature_selected_pos;
        // Not found (-1) becomes 0, and positions past the end become the last index. With an
        // empty list the result is -1, which equals the initial `selectedIndex`, so selectCategory
        // changes nothing and never calls get.
        selected_pos = selected_pos < 0 ? 0 : selected_pos;
        selected_pos = selected_pos >= categories.size() ?
                categories.size() - 1 : selected_pos;
        selectCategory(selected_pos);
        // Set after the selection, so it cannot affect the special-category check in the loop.
        if (legacy_order) isMyTab = true;
        if (InputCoreManager.coreSettings != null) {
            InputCoreManager.coreSettings.setFlag(2699, true);
        }
    }

    /**
     * Pages bind their ListView through the ListBinder: binding loads the entries and unbinding
     * detaches the adapter, so off-screen pages release their adapters.
     */
    private void setupPager() {
        pagerAdapter = new CategoryPagerAdapter(categories, theme, this);
        pagerAdapter.setListBinder(new CategoryPagerAdapter.ListBinder() {

            @Override
            public void unbindList(
                    ListView listView,
                    int pos,
                    CateItem item) {
                listView.setAdapter(null);
            }

            @Override
            public void bindList(
                    ListView listView,
                    int pos,
                    CateItem item) {
                loadItems(item, listView, pos);
            }
        });
        lazyViewPager = (ViewPager) rootView.findViewById(
                R.id.lazy_view_pager);
        lazyViewPager.setDrawingCacheEnabled(false);
        lazyViewPager.setWillNotCacheDrawing(false);
        // Keeps one page on each side of the current one alive, so those pages are bound ahead of
        // a swipe.
        lazyViewPager.setOffscreenPageLimit(1);
        lazyViewPager.setAdapter(pagerAdapter);
        lazyViewPager.setCurrentItem(selectedIndex);
        lazyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(
                    int position,
                    float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // At this point `currentCategory` is still the page being left. Clearing its
                // nonzero flag stops it from winning the ranking in loadCategories next time, once
                // close() saves the list.
                if (currentCategory != null
                        && currentCategory.flag != 0) {
                    currentCategory.flag = 0;
                    corpusChanged = true;
                }
                selectCategory(position);
                // Keeps the tab bar in step with swipes.
                categoryScroller.setSelectedIndex(selectedIndex);
            }
        });
    }

    /**
     * A repeated index is ignored, so the statistic is recorded only on an actual change.
     */
    private void selectCategory(int newIndex) {
        if (newIndex != selectedIndex) {
            selectedIndex = newIndex;
            currentCategory = categories.get(selectedIndex);
            StatManager.getInstance().recordValue(50055, currentCategory.id);
        }
    }

    /**
     * Dispatches by view id. Every handled case except the guide popup ends by dismissing the
     * popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expandable_text:
                // Entry views carry their CorpusEntry as the tag. The entry is also added to the
                // recent list before the panel closes.
                CateItem.CorpusEntry e = (CateItem.CorpusEntry) v.getTag();
                UiUtils.commitText(e.text);
                corpusManager.addToRecent(e);
                StatManager.getInstance().recordValue(50056, currentCategory.id);
                dismissPanel();
                break;
            case R.id.edit_root:
                StatisticsManager.getInstance().addCount(272);
                ActivityLauncher.launchByCode(
                        InputCoreManager.getApplication(),
                        (byte) 80,
                        null);
                dismiss();
                break;
            case R.id.add_root:
                StatisticsManager.getInstance().addCount(270);
                // A category whose cached list has 100 or more entries launches code 80 with
                // "true"; all others, including categories not yet cached, launch code 82 with
                // "1". For example, 120 cached entries leads to code 80.
                if (itemCache.get(currentCategory.id) != null
                        && !itemCache.get(currentCategory.id).isEmpty()
                        && itemCache.get(currentCategory.id).size() >= 100) {
                    ActivityLauncher.launchByCode(
                            InputCoreManager.getApplication(),
                            (byte) 80,
                            "true");
                } else {
                    ActivityLauncher.launchByCode(
                            InputCoreManager.getApplication(),
                            (byte) 82,
                            "1");
                }
                InputCoreManager.imeService.hideSoft(true);
                dismiss();
                break;
            case R.id.lazy_corpus_guide_pop:
                pagerAdapter.hideGuide();
                break;
            case R.id.corpus_back:
                dismiss();
                break;
            case R.id.cloud_backup:
                StatisticsManager.getInstance().addCount(660);
                InputCoreManager.popupContainer.dismiss();
                ClipStore.getInstance(
                        InputCoreManager.getApplication()).save();
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed;
                // CLEAR_TASK clears any existing task of that activity first.
                Intent intent = new Intent();
                intent.setClass(InputCoreManager.getApplication(),
                        ImeSubConfigActivity.class);
                intent.putExtra("settype", (byte) 16);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                InputCoreManager.getApplication().startActivity(intent);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh adapter for every bind and reads through `itemCache`. If loadEntries returns
     * null, null is cached, and the next bind of that category tries the load again.
     */
    public void loadItems(CateItem item, ListView listView, int position) {
        itemAdapter = new LazyCateAdapter(this, theme);
        listView.setAdapter(itemAdapter);
        if (itemCache.get(item.id) == null) {
            ArrayList<CateItem.CorpusEntry>
                    entries = LazyCorpusStorage.loadEntries(item.id);
            itemCache.put(item.id, entries);
        }
        itemAdapter.setItems(itemCache.get(item.id));
        itemAdapter.notifyDataSetChanged();
    }

    private void dismissPanel() {
        dismiss();
    }

    private void dismiss() {
        // popupContainer may be null, so the call is guarded.
        if (InputCoreManager.popupContainer != null) {
            InputCoreManager.popupContainer.dismiss();
        }
    }

    /**
     * Clears the current category's flag before the `corpusChanged` check, so leaving a flagged
     * category also triggers the save. It then detaches the pager adapter and drops references;
     * the panel is not usable afterwards.
     */
    public void close() {
        if (currentCategory != null) {
            int categoryID = currentCategory.id;
            LazyCorpusManger.saveLastCategory(categoryID);
            if (currentCategory.flag != 0) {
                currentCategory.flag = 0;
                corpusChanged = true;
            }
        }
        if (corpusChanged) {
            corpusManager.saveCategories();
        }
        corpusManager.release();

        if (lazyViewPager != null) {
            lazyViewPager.setAdapter(null);
        }
        pagerAdapter = null;
        rootView = null;
        if (itemCache != null) {
            itemCache.clear();
        }
    }

    /**
     * Sizes scale with InputCoreManager.getFontSize() used as a factor. For example, with factor
     * 1.5 the item text is 22.5 and the small padding is 15.
     */
    public static class MapDimens {
        public static float getItemTextSize() {
            return 15f * InputCoreManager.getFontSize();
        }

        public static int getSmallPadding() {
            return (int) (10f * InputCoreManager.getFontSize());
        }

        public static int getIconSizeLarge() {
            return (int) (34.7 * InputCoreManager.getFontSize());
        }

        public static float getCateTextSize() {
            return getItemTextSize();
        }

        public static float getTitleTextSize() {
            return 21f * InputCoreManager.getFontSize();
        }

        public static float getSubtitleTextSize() {
            return getTitleTextSize();
        }

        /**
         * Subtracts the navigation bar in portrait mini-map mode and falls back to the default
         * height if the result is not positive. The height is factor plus 15.8% (state type 37) or
         * 19% of the screen height. For 1920 px, factor 1.5 and another type: 1.5 + 364.8
         * truncates to 366.
         */
        public static int getPanelHeight() {
            int full_screen_height = InputCoreManager.screenHeight;
            if (InputCoreManager.isPortrait
                    && InputCoreManager.miniMapMode > 0) {
                full_screen_height -= NavigationBar.getBottom();
            }
            if (full_screen_height <= 0) {
                full_screen_height = InputCoreManager.defaultScreenHeight;
            }
            return InputCoreManager.imeService.imeState.type
                    == 37 ?
                    (int) (InputCoreManager.getFontSize() * 1
                            + full_screen_height * 0.158f)
                    : (int) (InputCoreManager.getFontSize() * 1
                    + full_screen_height * 0.19f);
        }

        public static int getPanelWidth() {
            return (int) (53.3 * InputCoreManager.getFontSize());
        }

        /**
         * Uses displayHeight, else screenHeight, else 0. For example, 2000 px gives 600, and no
         * known height gives 0.
         */
        public static int getHeight30Percent() {
            int full_screen_height =
                    InputCoreManager.displayHeight > 0 ?
                            InputCoreManager.displayHeight :
                            (InputCoreManager.screenHeight > 0 ?
                                    InputCoreManager.screenHeight : 0);
            return (int) (0.3f * full_screen_height);
        }

        public static int getHeight35Percent() {
            int full_screen_height = InputCoreManager.displayHeight > 0 ?
                    InputCoreManager.displayHeight :
                    (InputCoreManager.screenHeight > 0 ?
                            InputCoreManager.screenHeight : 0);
            return (int) (0.35f * full_screen_height);
        }

        /**
         * Portrait gets twice the landscape margin: 20 versus 10 times the font factor.
         */
        public static int getMarginForMode() {
            if (InputCoreManager.isPortrait) {
                return (int) (20.0f * InputCoreManager.getFontSize());
            } else {
                return (int) (10.0f * InputCoreManager.getFontSize());
            }
        }
    }
}
