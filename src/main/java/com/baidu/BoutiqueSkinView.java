/*
 * Shows a grid of skin themes under a header of four category tiles, filled by two cloud requests
 * whose replies are delivered on the main executor. Theme pages are requested twelve at a time.
 * Each reply goes to a PageLoadCallback, which posts to the handler and calls parseThemePage to
 * append the themes to SkinStoreAdapter and advance loadedCount and pageIndex. The header list
 * comes back through toUI with tag 120 and parseHeader, which fills the parallel opcateIds,
 * opcateUrls and opcateNames arrays and the opcateAds and adCategories maps that onClick later
 * reads. Most methods rely on the grid, header views and adapter that init creates, and release
 * drops them.
 */
package com.baidu;

import okhttp3.ResponseBody;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.input.ImeOpcateSkinActivity;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadGridView;
import com.baidu.input.theme.AbsSkinView;
import com.baidu.input.theme.PullToRefreshHeaderGridView;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoutiqueSkinView extends AbsSkinView<SkinStoreAdapter> implements View.OnClickListener,
        UiCallback {
    /**
     * Header ads keyed by their position id. A key present here makes onClick run that ad's
     * default click instead of opening a category, and parseHeader skips these slots when placing
     * plain categories.
     */
    private SparseArray<AdInfo> opcateAds;
    /**
     * Category ids taken from category-ad items, keyed by their ad_pos value. reportExposure reads
     * them, and onClick reads them to log a click when a tapped tile's id matches one.
     */
    private SparseArray<String> adCategories;

    private PullToRefreshHeaderGridView refreshGrid;
    private OnBottomLoadGridView gridView;
    private ViewGroup headerView;
    private RelativeLayout suggestView;
    private ImageOptions thumbOptions;

    /**
     * Running total returned by countThemes. It is passed as the request index for the next page,
     * and a value above zero tells setThemes that earlier pages are already in the list.
     */
    private int loadedCount;
    /**
     * Number of pages appended so far. pageIndex * 12 is the offset sent with each request, so
     * after two pages the next request starts at offset 24.
     */
    private int pageIndex;

    /**
     * Slots 0 to 3 of these three parallel arrays match the tiles opcate_first through
     * opcate_forth, and slot 3 also receives the opguess entry.
     */
    private String[] opcateNames;
    private String[] opcateUrls;
    private String[] opcateIds;

    /**
     * Set once a theme page is shown. After that, loadPage(0) returns at once and later page
     * failures no longer hide the grid behind the state view.
     */
    private boolean firstPageLoaded = false;
    /**
     * Set only after a header reply with a domain and a non-empty list is parsed. toUI clears it
     * when parsing fails, so a header tap or a retry requests the header again.
     */
    private boolean headerLoaded = false;

    public BoutiqueSkinView(Context context, int skinId) {
        super(context, skinId);
    }

    /**
     * Builds a pull-to-refresh wrapper with pulling turned off. Its grid gets the tile header, the
     * hidden suggestion header, the adapter and a bottom loader, and it stays invisible with
     * bottom loading off until the first page parses.
     */
    public void init() {
        setBackgroundColor(0xffeeeeee);
        refreshGrid = new PullToRefreshHeaderGridView(mContext, 1);
        refreshGrid.setPullToRefreshEnabled(false);

        opcateUrls = new String[4];
        opcateNames = new String[4];
        opcateIds = new String[4];
        gridView = (OnBottomLoadGridView) refreshGrid.getRefreshableView();

        // 8 dp of side padding converted with the screen density, so a density of 2.0 gives 16 px.
        int padding = (int) (AppContext.density * 8);
        gridView.setPadding(padding, 0, padding, 0);
        gridView.setBackgroundColor(0xffeeeeee);
        headerView = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.skin_bouti_header_view, this, false);
        headerView.setOnClickListener(this);
        gridView.addHeaderView(headerView);
        suggestView = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.skin_bouti_suggest, this, false);
        // parseThemePage makes this visible together with the first themes.
        suggestView.setVisibility(INVISIBLE);
        // A transparent selector, so a tapped cell shows no highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.addHeaderView(suggestView);

        LoadMoreListener loadMoreListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the number of themes already counted.
                loadPage(loadedCount);
            }
        };

        StoreLoadFooterView loadView = new StoreLoadFooterView(mContext);
        // PageLoadCallback enables bottom loading only after a page parses, so scrolling cannot
        // trigger a load before the first page exists.
        gridView.setBottomLoadEnable(false);
        gridView.init(loadView, loadMoreListener);

        this.adapter = new SkinStoreAdapter(this.mContext, this);
        gridView.setAdapter(adapter);
        gridView.setVisibility(INVISIBLE);
        setScrollListener(gridView);
        addView(refreshGrid);
        // This must follow the adapter's creation, because layoutHeader sizes the tiles from the
        // adapter's item size.
        layoutHeader();

    }

    @Override
    public void onResume() {
        super.onResume();
        reportExposure();
        String tabName = TabPositionResolver.getTabName(new Position(0,1));
        StatManager.getInstance().recordString(50065, tabName);
    }

    /**
     * Each selection logs ad exposure again and asks for the first page and the header. Both
     * requests return early once their data has loaded, so repeated selections only refresh the
     * adapter and the counters.
     */
    @Override
    public void onSelected() {
        super.onSelected();
        reportExposure();
        loadPage(0);
        loadHeader();
        refreshAdapter();
        AdInfo loadingAd = getLoadingAdInfo();
        if (loadingAd != null) {
            EventLog.getInstance().logEvent(1, loadingAd.getZone(), loadingAd.getPosId(),
                    loadingAd.getAdId(), null);
        }

        if (AppContext.coreSettings != null) {
            AppContext.coreSettings.addCount((short) 586);
        }
        String tabName = TabPositionResolver.getTabName(new Position(0,1));
        StatManager.getInstance().recordString(50065, tabName);

        if (isCurrentTab()) {
            StatisticsManager.getInstance().record(90);
        }
        // Until a page has arrived, the state view is set to state 0.
        if (!firstPageLoaded) {
            stateView.setState((byte) 0);
        }
    }

    public String getLabel() {
        return mContext.getString(R.string.bt_boutique);
    }

    /**
     * Sets each header cell to the adapter's item width and 78% of its item height. For example,
     * an item height of 300 px gives 234 px cells.
     */
    private void layoutHeader() {
        int columnNum = this.getColumnNum();
        // The column count is set before computeLargeItemSize, because the width and height read
        // below depend on it.
        this.gridView.setNumColumns(columnNum);
        ((SkinStoreAdapter) adapter).computeLargeItemSize(columnNum);
        ((SkinStoreAdapter) adapter).refreshStates();
        // Each header child is cast to a LinearLayout row holding FrameLayout cells, so the header
        // layout must keep that shape.
        int childCount = headerView.getChildCount();
        int width = ((SkinStoreAdapter) adapter).getWidth();
        int height = (int) ((float) ((SkinStoreAdapter) adapter).getHeight() * 0.78F);

        for (int row = 0; row < childCount; ++row) {
            LinearLayout rowLayout = (LinearLayout) headerView.getChildAt(row);
            int cellCount = rowLayout.getChildCount();

            for (int col = 0; col < cellCount; ++col) {
                FrameLayout cell = (FrameLayout) rowLayout.getChildAt(col);
                int cellWidth = width;
                cell.getLayoutParams().width = cellWidth;
                cell.getLayoutParams().height = height;
            }
        }

        // showOpcateImage loads tiles with these options, so it needs layoutHeader to have run
        // first.
        thumbOptions = new ImageOptions.Builder().placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big).scaleType(ImageView.ScaleType.FIT_XY).build();
        super.initNetErrorView();
    }

    public void refreshAdapter() {
        ((SkinStoreAdapter) adapter).refreshStates();
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests twelve themes starting at index. A non-positive index means a fresh first page: it
     * is skipped once a page has loaded, and otherwise the bottom loader is reset first.
     */
    public void loadPage(int index) {
        if (index <= 0) {
            if (firstPageLoaded) return;
            if (gridView != null) {
                ((OnBottomLoadGridView) gridView).reset();
            }
        }
        if (gridView != null) {
            // hasMore becomes false once a reply has fewer than twelve items or ends in
            // finishLoading, and from then on no request is sent.
            if (!((OnBottomLoadGridView) gridView).hasMore()) return;
            CloudApi
                    .getCategoryList(index, 12, pageIndex * 12)
                    .observeOn(ThreadPools.getMainExecutor()).enqueue(new Callback() {
                // The callback keeps the offset from the time the request was built.
                // parseThemePage compares it with the adapter's count, so with 24 themes shown
                // only a reply built at offset 24 is appended.
                PageLoadCallback uiCallback = new PageLoadCallback(pageIndex * 12);

                @Override
                public void onSuccess(Object result) {
                    parseResponse((ResponseBody) result);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // The text "false" fails to parse as JSON in parseThemePage, so this path ends
                    // in showLoadError.
                    uiCallback.toUI(121, new String[]{"false", code + ""});
                }

                public void parseResponse(ResponseBody responseBody) {
                    try {
                        // Reading the body can throw, and in that case "false" is sent instead,
                        // which also ends in showLoadError.
                        uiCallback.toUI(121, new String[]{responseBody.string()});
                    } catch (IOException e) {
                        e.printStackTrace();
                        uiCallback.toUI(121, new String[]{"false"});
                    }
                }
            });
        }
    }

    /**
     * Requests the header list unless it has already loaded. The body text, or "false" with the
     * code on failure, goes to this view's toUI with tag 120, which parses it on the handler.
     */
    public void loadHeader() {
        if (headerLoaded) {
            return;
        }
        CloudApi.getRecommendList(0, 8, 0).observeOn(ThreadPools.getMainExecutor())
                .enqueue(new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((ResponseBody) result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        BoutiqueSkinView.this.toUI(120, new String[]{"false", code + ""});
                    }

                    public void parseResponse(ResponseBody responseBody) {
                        try {
                            BoutiqueSkinView.this.toUI(120, new String[]{responseBody.string()});
                        } catch (IOException e) {
                            BoutiqueSkinView.this.toUI(120, new String[]{"false"});
                        }
                    }
                });
    }

    /**
     * Fills up to four header tiles and stops as soon as four are counted. Returns false when the
     * views or arrays are gone or the JSON is invalid. Otherwise it returns true, but headerLoaded
     * is set only when a domain and a non-empty list were present.
     */
    private boolean parseHeader(String json) {
        if (this.headerView != null && this.opcateNames != null && this.opcateUrls != null
                && this.opcateIds != null) {
            try {
                JSONObject object = new JSONObject(json);
                String domain = object.optString("domain");
                JSONArray list = object.optJSONArray("list");
                if (this.opcateAds == null) {
                    this.opcateAds = new SparseArray();
                }

                if (this.adCategories == null) {
                    this.adCategories = new SparseArray();
                }

                if (domain != null && list != null && list.length() > 0) {
                    String name = null;
                    // slot is the next tile for a plain category, and filled counts tiles given
                    // content. For example, three categories and one opguess item reach 4 and end
                    // the loop.
                    int slot = 0;
                    int filled = 0;

                    for (int i = 0; i < list.length(); ++i) {
                        // skip slots already taken by ads
                        while (this.opcateAds.get(slot) != null) {
                            slot += 1;
                        }

                        JSONObject item = list.optJSONObject(i);
                        if (item != null) {
                            // An ad takes the tile at its own position id, not at slot. It counts
                            // toward filled only if that tile had neither an ad nor a category id
                            // before.
                            if (AdManager.getInstance().isAdItem(item)) {
                                AdInfo adInfo = AdManager.getInstance().parseAd(item);
                                if (adInfo != null && slot < 4) {
                                    int posId = adInfo.getPosId();
                                    boolean freeSlot = posId >= 0 && posId < 4
                                            && opcateAds.get(posId) == null
                                            && TextUtils.isEmpty(opcateIds[posId]);
                                    EventLog.getInstance().logEvent(1, adInfo.getZone(),
                                            adInfo.getPosId(), adInfo.getAdId(), null);
                                    opcateAds.put(adInfo.getPosId(), adInfo);
                                    showOpcateImage(adInfo.getPosId(), adInfo.getImageUrl());
                                    if (freeSlot) {
                                        ++filled;
                                    }
                                    if (filled == 4) {
                                        break;
                                    }
                                }
                            } else {
                                String value;
                                // A category ad records ad_pos to cateid and logs an exposure,
                                // then still goes through the category handling below.
                                if (AdManager.getInstance().isCategoryAd(item)) {
                                    int adPos = AdJsonParser.getInstance().getInt(item, "ad_pos");
                                    value = item.optString("cateid");
                                    this.adCategories.put(adPos, value);
                                    EventLog.getInstance().logEvent(1, 3, adPos, 0, value);
                                }

                                String path;
                                if (!TextUtils.isEmpty(path = item.optString("cateid"))) {
                                    // The category id is lowercased behind a slash, so a cateid of
                                    // "Cute" gives "/cute".
                                    path = "/" + path.toLowerCase(Locale.US);
                                    name = item.optString("name");
                                } else {
                                    path = null;
                                }

                                if (path != null) {
                                    // An opguess item always goes to tile 3, whatever slot is, and
                                    // does not advance slot.
                                    if ("/opguess".equals(path)) {
                                        value = domain + item.optString("pic");
                                        if (!TextUtils.isEmpty(value)) {
                                            this.opcateIds[3] = "opguess";
                                            this.opcateUrls[3] = ResourceStrings.uris[14];
                                            this.opcateNames[3] = name;
                                            ++filled;
                                            this.showOpcateImage(3, value);
                                        }
                                    } else if (slot < 4) {
                                        this.opcateIds[slot] = item.optString("cateid");
                                        this.opcateUrls[slot] = ResourceStrings.uris[9] + path;
                                        this.opcateNames[slot] = name;
                                        value = domain + item.optString("pic");
                                        if (slot < 4) {
                                            ++filled;
                                            this.showOpcateImage(slot, value);
                                        }

                                        ++slot;
                                    }
                                }

                                if (filled == 4) {
                                    break;
                                }
                            }
                        }
                    }

                    // When exactly three tiles were filled, tile 3 gets the default opguess entry
                    // with a built-in image and label.
                    if (filled == 3 && this.mContext != null) {
                        this.opcateIds[3] = "opguess";
                        this.opcateUrls[3] = ResourceStrings.uris[14];
                        this.opcateNames[3] = this.mContext.getString(R.string.opcate_guess);
                        ImageView guessView = (ImageView) this.headerView
                                .findViewById(R.id.opcate_forth);
                        guessView.setScaleType(ImageView.ScaleType.FIT_XY);
                        guessView.setOnClickListener(this);
                        guessView.setImageResource(R.drawable.opguess_default);
                        StatManager.getInstance().recordString(50009, this.opcateIds[3]);
                    }

                    this.headerLoaded = true;
                    return true;
                } else {
                    // No domain or an empty list still counts as parsed, but headerLoaded stays
                    // false, so a later call requests the header again.
                    return true;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Loads url into tile 0 to 3 with thumbOptions, makes the tile clickable and uses its name as
     * the content description. An empty url does nothing, and an index outside 0 to 3 finds no
     * view.
     */
    private void showOpcateImage(int index, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageView opcateView = null;
            switch (index) {
                case 0:
                    opcateView = (ImageView) headerView.findViewById(R.id.opcate_first);
                    break;
                case 1:
                    opcateView = (ImageView) headerView.findViewById(R.id.opcate_Sec);
                    break;
                case 2:
                    opcateView = (ImageView) headerView.findViewById(R.id.opcate_third);
                    break;
                case 3:
                    opcateView = (ImageView) headerView.findViewById(R.id.opcate_forth);
                    break;
                default:
                    break;
            }
            // Ad tiles may have no category id, in which case nothing is recorded.
            if (opcateIds != null && index < opcateIds.length && !android.text.TextUtils
                    .isEmpty(opcateIds[index])) {
                StatManager.getInstance().recordString(50009, opcateIds[index]);
            }
            if (opcateView != null) {
                opcateView.setOnClickListener(this);
                ImageLoader.with(mContext)
                        .load(url).apply(thumbOptions).into(opcateView);
                opcateView.setContentDescription(opcateNames[index]);
            }
        }
    }

    /**
     * Tag 121 is a page failure: the bottom loader is marked as errored and finished, and if a
     * page is already showing nothing more happens. Otherwise the grid is hidden and the state
     * view shows state 2 with this view as the retry listener.
     */
    private void showLoadError(int what) {
        if (what == 121) {
            if (gridView != null) {
                ((OnBottomLoadGridView) gridView).setHasError(true);
                ((OnBottomLoadGridView) gridView).loadComplete();
            }

            if (firstPageLoaded) return;
        }

        if (stateView != null) {
            stateView.setState((byte) 2);
            stateView.setRetryListener(this);
            if (gridView != null) {
                gridView.setVisibility(INVISIBLE);
            }
        }

    }

    /**
     * Appends one page when index equals the adapter's count. Returns false only when there is no
     * grid or the JSON is invalid. An empty list or a list that yields no themes still returns
     * true after finishLoading.
     */
    private boolean parseThemePage(int index, String json) {
        if (gridView != null) {
            try {
                JSONObject object = new JSONObject(json);
                String domain = object.optString("domain");
                String imgPrefix = object.optString("imgpre");
                JSONArray list = object.optJSONArray("list");
                if (list != null && list.length() != 0) {
                    // A short page means the server has no more, so bottom loading stops after
                    // this one.
                    if (list.length() < 12) {
                        gridView.setHasMore(false);
                    }

                    ArrayList<ThemeInfo> themes = parseThemes(list, domain, imgPrefix, pageIndex * 12);
                    if (themes != null && themes.size() > 0) {
                        // A reply whose offset does not match the adapter's count is not appended,
                        // but it still leaves the grid shown below.
                        if (adapter != null && index == adapter.getCount()) {
                            ((SkinStoreAdapter) adapter)
                                    .setThemes(themes, loadedCount > 0);
                            loadedCount += countThemes(themes);
                            ++pageIndex;
                        }

                        if (stateView != null) {
                            stateView.setState((byte) 1);
                        }

                        gridView.setVisibility(View.VISIBLE);
                        firstPageLoaded = true;
                        gridView.loadComplete();
                        if (suggestView != null) {
                            suggestView.setVisibility(View.VISIBLE);
                        }

                        return true;
                    } else {
                        // Empty page: bottom loading stops, and the error state with retry is
                        // shown if no page has loaded yet.
                        finishLoading();
                        return true;
                    }
                } else {
                    finishLoading();
                    return true;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Stops bottom loading and, before the first page has loaded, shows state 2 with this view as
     * the retry listener.
     */
    private final void finishLoading() {
        gridView.setHasMore(false);
        gridView.loadComplete();
        if (stateView != null && !firstPageLoaded) {
            stateView.setState((byte) 2);
            stateView.setRetryListener(this);
        }
    }

    /**
     * Tile taps set id 0 to 3 and bump a counter for that tile. A header tap retries the header,
     * and the btn control retries both requests. Any other view is a grid cell whose id is its
     * adapter position, set in getView.
     */
    public void onClick(View view) {
        int id = -1;
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.opcate_first:
                if (AppContext.coreSettings != null) {
                    AppContext.coreSettings.addCount((short) 588);
                }
                id = 0;
                break;
            case R.id.opcate_Sec:
                if (AppContext.coreSettings != null) {
                    AppContext.coreSettings.addCount((short) 590);
                }
                id = 1;
                break;
            case R.id.opcate_third:
                id = 2;
                if (AppContext.coreSettings != null) {
                    AppContext.coreSettings.addCount((short) 592);
                }
                break;
            case R.id.opcate_forth:
                id = 3;
                if (AppContext.coreSettings != null) {
                    AppContext.coreSettings.addCount((short) 594);
                }
                break;
            case R.id.skin_bouti_header:
                if (!headerLoaded) {
                    loadHeader();
                }
                break;
            case R.id.btn:
                loadPage(0);
                loadHeader();
                if (stateView != null) {
                    stateView.setState((byte) 0);
                }
                break;
            default:
                id = view.getId();
                StatManager.getInstance().recordInt(50008, id);
                ThemeInfo info = ((SkinStoreAdapter) adapter).getTheme(id);
                // An ad cell runs the ad's own click, and id -1 keeps the tile handling below from
                // running.
                if (info != null && info.itemType == 2) {
                    if (info.adInfo != null) info.adInfo.performDefaultClick();
                    id = -1;
                    break;
                }

                if (info != null && info.itemType == 1) {
                    EventLog.getInstance()
                            .logEvent(2, info.adZone, info.adPosId, 0, info.token);
                }

                onThemeClick(info);
                return;
        }

        // A tile holding an ad runs the ad's click instead of opening a category.
        if (opcateAds != null && opcateAds.indexOfKey(id) > -1) {
            opcateAds.get(id).performDefaultClick();
            return;
        }

        // When the tile's category came from a category ad, a click is logged with that ad's
        // position.
        if (adCategories != null && id > -1 && id < 4) {
            int index = adCategories.indexOfValue(opcateIds[id]);
            if (index > -1) {
                int pos = adCategories.keyAt(index);
                EventLog.getInstance()
                        .logEvent(2, 3, pos, 0, opcateIds[id]);
            }
        }

        // Opens the category screen with the tile's URL and name.
        if (id > -1 && id < 4) {
            if (opcateIds != null && id < opcateIds.length) {
                StatManager.getInstance().recordString(50010,
                        opcateIds[id]);
            }

            intent.putExtra("url", opcateUrls[id]);
            intent.putExtra("name", opcateNames[id]);
            intent.putExtra("key", 48424);
            intent.setClass(mContext, ImeOpcateSkinActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Tag 120 is the header reply. It is parsed on the handler, and headerLoaded is cleared on
     * failure so the header can be requested again. Any other tag goes to the base class.
     */
    public void toUI(int what, final String[] args) {
        if (what == 120) {
            handler.post(new Runnable() {
                public void run() {
                    dismissProgress();
                    if (args == null || args.length == 0 || !parseHeader(args[0])) {
                        headerLoaded = false;
                    }
                }
            });
        } else {
            super.toUI(what, args);
        }
    }

    /**
     * After this, loadPage and parseThemePage return early because gridView is null, and
     * parseHeader returns false because headerView is null. firstPageLoaded, pageIndex and
     * loadedCount keep their values.
     */
    public void release() {
        super.release();
        opcateNames = null;
        opcateUrls = null;
        if (adapter != null) {
            ((SkinStoreAdapter) adapter).release();
        }
        refreshGrid = null;
        gridView = null;
        headerView = null;
        suggestView = null;
        headerLoaded = false;
        clean();
    }

    /**
     * Logs one exposure event for each stored header ad and one for each category ad.
     */
    public void reportExposure() {
        if (opcateAds != null) {
            for (int i = 0; i < opcateAds.size(); i++) {
                int posId = opcateAds.keyAt(i);
                AdInfo data = opcateAds.get(posId);
                if (data != null) {
                    EventLog.getInstance().logEvent(1, data.getZone(),
                            data.getPosId(), data.getAdId(), null);
                }
            }
        }

        if (adCategories != null) {
            for (int i = 0; i < adCategories.size(); i++) {
                int pos = adCategories.keyAt(i);
                EventLog.getInstance().logEvent(1, 3, pos, 0,
                        adCategories.get(pos));
            }
        }
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    /**
     * Carries the offset its page request was built with. Tag 121 is handled on the handler, and
     * any other tag is forwarded to the view's toUI.
     */
    class PageLoadCallback implements UiCallback {
        private int index = 0;

        public PageLoadCallback(int index) {
            this.index = index;
        }

        @Override
        public void toUI(int tag, final String[] args) {
            if (tag == 121) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BoutiqueSkinView.this.dismissProgress();
                        if (args != null
                                && args.length != 0
                                && BoutiqueSkinView.this
                                .parseThemePage(index, args[0])) {
                            // Bottom loading is turned on only here, after a page has parsed.
                            gridView.setBottomLoadEnable(true);
                        } else {
                            showLoadError(tag);
                        }
                    }
                });
            } else {
                BoutiqueSkinView.this.toUI(tag, args);
            }
        }
    }
}
