/*
 * Drives one list of cell entries inside a store page, fed by a CellDataSource and shown through a
 * CellListAdapter. update() starts the first page: it either asks the data source to load (fresh
 * or cached, chosen by its index) or pushes externally supplied header and footer arrays straight
 * into onResult. onResult turns each descriptor into a CellMenuItem, replaces the list on the
 * first page or appends on later ones, and switches between the list, an inline hint and the
 * shared NetErrorView. onAttach must run before any result or bottom load arrives, because those
 * paths touch errHint and rootLayout, which it inflates; onClick is the retry handler and rewinds
 * paging to the first page.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.CellStoreModel.CellDescriptor;
import com.baidu.CellStoreModel.Listener;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.ciku.cell.PullToRefreshHeaderListView;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadListView;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

/**
 * 细胞词库商店列表页的presenter类
 */
public final class CellListPresenter implements View.OnClickListener,
        CellPanel, Listener {

    // 所在父页面
    private CellStoreModel parentView;

    // 列表view
    private PullToRefreshHeaderListView refreshListView;

    /**
     * Shared error view; clean() nulls it, and every use in this class checks for null first, so
     * callbacks arriving after clean() leave it alone.
     */
    private NetErrorView netErrorView;

    /**
     * Describes what this list shows; its type and keyword steer onResult's empty-result check and
     * the highlighting.
     */
    private CellDescriptor request;

    /**
     * Stays true until a successful result is applied; it decides whether onResult clears cells
     * and whether a failure replaces the whole list or only flags the footer.
     */
    private boolean firstPage = true;

    /**
     * Backing items for the adapter; refreshCells casts every entry to CellMenuItem, so only that
     * type may be added.
     */
    public ArrayList<CellItem> cells;

    private CellListAdapter adapter;

    /**
     * Handed to every CellMenuItem built in onResult.
     */
    private CellClickHandler imageLoader;

    /**
     * Performs the loads and reports back through onResult, since this object registers itself as
     * its listener.
     */
    private CellDataSource presenter;

    private TextView errHint;

    private OnBottomLoadListView listView;

    /**
     * Externally built first page; when both arrays are null, update() loads through the data
     * source instead, and onClick nulls them so a retry always goes through it.
     */
    private CellDescriptor headerItems[];

    private CellDescriptor footerItems[];

    /**
     * Reloaded when a later page fails and the data source has no cached data.
     */
    private String[] assetMessage = VocabularyTabDefaults.getAssetMessage();

    private Context ctx;

    /**
     * Turned off for good once a short page arrives or a later page fails while cached data
     * exists.
     */
    private boolean hasMore = true;

    private RelativeLayout rootLayout;

    private TextView errButton;


    /**
     * Builds the list view and binds the data source before the adapter exists; bottom loading is
     * wired only when isNotSearch is false. The list stays hidden until the first successful
     * result.
     */
    public CellListPresenter(Context context, CellDescriptor request,
            CellDescriptor[] headerItems, CellDescriptor[] footerItems,
            boolean isNotSearch, NetErrorView netErrorView) {
        // 创建listview
        refreshListView = new PullToRefreshHeaderListView(context, 1);
        // Pull-down refresh is off, so new data only comes from the bottom-load listener or
        // update().
        refreshListView.setPullToRefreshEnabled(false);

        listView = (OnBottomLoadListView) refreshListView.getRefreshableView();

        this.request = request;

        this.headerItems = headerItems;

        this.footerItems = footerItems;

        bindPresenter();

        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(Color.TRANSPARENT);

        if (!isNotSearch) {
            // 加入底部加载更多
            LoadMoreListener loadMoreListener = new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Both checks run before stateByteB is read; a positive value lets the next
                    // page load, anything else is handled like a failed result.
                    NetworkHelper.checkNetwork(refreshListView.getContext());
                    NetworkHelper.checkNetworkStatus(refreshListView.getContext());
                    if (InputCoreManager.stateByteB > 0) {
                        presenter.loadPage();
                    } else {
                        // On the first page the list is hidden and the error view takes over with
                        // this presenter as its retry listener; on later pages only the footer is
                        // marked as failed.
                        if (firstPage) {
                            if (CellListPresenter.this.netErrorView != null) {
                                errHint.setVisibility(View.GONE);
                                refreshListView.setVisibility(View.GONE);
                                CellListPresenter.this.netErrorView.setState((byte) 2);
                                CellListPresenter.this.netErrorView
                                        .setRetryListener(CellListPresenter.this);
                            }
                        } else {
                            listView.setHasError(true);
                            listView.loadComplete();
                        }
                    }
                }
            };
            StoreLoadFooterView loadFooter = new StoreLoadFooterView(context);
            listView.init(loadFooter, loadMoreListener);
        }

        // Kept for onAttach, item building and resource lookups.
        this.ctx = context;

        // 新建空页
        cells = new ArrayList<CellItem>();

        imageLoader = new CellClickHandler(context);

        // The adapter is given the list view itself; items are only supplied later through
        // setItems in onResult.
        adapter = new CellListAdapter(context, listView);
        adapter.setLayoutId(R.layout.cell_store_item);

        listView.setAdapter(adapter);
        this.netErrorView = netErrorView;

        refreshListView.setVisibility(View.GONE);

    }

    @Override
    public void onAttach(CellStoreModel parent) {
        // Inflates cell_store_list into the parent; the error button and hint start hidden and
        // only onResult's empty-result branch reveals the hint.
        this.parentView = parent;

        rootLayout = (RelativeLayout) LayoutInflater.from(ctx).inflate(
                R.layout.cell_store_list, parentView);
        errButton = (ImeTextView) rootLayout.findViewById(R.id.err_button);
        errButton.setVisibility(View.GONE);

        errHint = (ImeTextView) rootLayout.findViewById(R.id.err_hint);
        errHint.setVisibility(View.GONE);

    }

    /**
     * Reuses an existing data source if one is set and registers this object as its listener;
     * clean() undoes the registration.
     */
    private void bindPresenter() {
        if (presenter == null)
            presenter = new CellDataSource(request);
        presenter.addListener(this);
    }

    @Override
    public void clean() {
        // Dropping the error view first means any late callback skips it.
        netErrorView = null;
        presenter.removeListener(this);
    }

    @Override
    public CellDescriptor getRequest() {
        return request;
    }

    @Override
    public View getView() {
        return refreshListView;
    }

    /**
     * 填充页面
     */
    @Override
    public void update() {
        // Only the first page triggers a load; later calls just recompute item states. With no
        // external items the data source index picks the path: 0 loads fresh, 1 loads cached, any
        // other value (for example 2) is reset to 0 and then loads fresh.
        if (firstPage) {
            // 没有外部构造的数据时，按加载状态去取
            if (headerItems == null && footerItems == null) {
                int state = presenter.getIndex();
                if (state == 0) {
                    presenter.loadPage();
                } else if (state == 1) {
                    presenter.loadCachedPage();
                } else {
                    presenter.setIndex(0);
                    presenter.loadPage();
                }
            } else {
                // 有外部构造，直接填入
                this.onResult(true, headerItems, footerItems, request);
                // Leaves the source index at 1, the value update() maps to a cached load.
                presenter.setIndex(1);
            }
        }
        refreshCells();
    }

    /**
     * 刷新，图标转变
     */
    @Override
    public void refreshCells() {
        // Recomputes each item's state from its primary cell after refresh(): 2 when the cell has
        // a task of type 3, else 1 when its state is 3, else 0; for example, no task and state 3
        // gives 1. The adapter is then told to redraw.
        for (int i = 0; i < cells.size(); i++) {
            CellMenuItem cell = (CellMenuItem) cells.get(i);
            CellDescriptor cellElement = cell.getPrimaryCell();
            cellElement.refresh();
            cell.setState(cellElement.findTask((byte) 3) != null ? 2
                    : (cellElement.state == 3 ? 1 : 0));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Colors every non-overlapping occurrence of keyword; a null value, null keyword or empty
     * keyword returns value unchanged. The search resumes at index + kLen, so "abab" with "ab"
     * gets spans 0–2 and 2–4, while "aaa" with "aa" gets only 0–2.
     */
    private CharSequence highlightKeyword(String value, String keyword) {
        if (value == null || keyword == null || keyword.length() == 0)
            return value;

        int kLen = keyword.length();
        Spannable ss = new SpannableString(value);
        int index = value.indexOf(keyword);
        while (index >= 0) {
            ForegroundColorSpan highlightSpan = new ForegroundColorSpan(ctx
                    .getResources().getColor(R.color.list_pressed));
            ss.setSpan(highlightSpan, index, index + kLen,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            index = value.indexOf(keyword, index + kLen);
        }
        return ss;
    }

    @Override
    public void onResult(boolean success, CellDescriptor[] headerItems,
            CellDescriptor[] footerItems, CellDescriptor resultRequest) {
        refreshListView.onRefreshComplete();
        if (success) {
            // A type 3 request whose first page comes back with no items shows the no-result hint
            // instead of the list and returns before cells is touched.
            if (request.type == 3
                    && firstPage
                    && (headerItems == null || headerItems.length == 0)
                    && (footerItems == null || footerItems.length == 0)) {

                if (netErrorView != null) {
                    netErrorView.setState((byte) 1);
                }
                refreshListView.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);

                errHint.setVisibility(View.VISIBLE);
                // setCompoundDrawables uses the bounds already on the drawable, so they are set to
                // its minimum size first.
                Drawable errorDrawable = ctx.getResources().getDrawable(
                        R.drawable.net_error);
                errorDrawable.setBounds(0, 0,
                        errorDrawable.getMinimumWidth(),
                        errorDrawable.getMinimumHeight());
                errHint.setCompoundDrawables(null, errorDrawable, null, null);
                errHint.setText(R.string.search_no_result);

                listView.loadComplete();
                return;
            }

            // First page replaces the list; later pages append to it.
            if (firstPage) {
                cells.clear();
            }

            // Counts only the items of this result, not the list total, so the end-of-data check
            // below judges each page on its own.
            int cellCount = 0;

            for (int i = 0; headerItems != null && i < headerItems.length; i++) {

                String countDes = null;
                // Only type 4 header entries get a word-count line; others pass null.
                if (headerItems[i].type == 4) {
                    countDes = ctx.getResources().getString(
                            R.string.cell_words_count, headerItems[i].count);
                }

                // Commas, full-width commas and '|' (it sits inside the character class) become
                // spaces, so "a,b，c" turns into "a b c"; null or empty text is kept as is.
                String curDes = TextUtils.isEmpty(headerItems[i].des) ? headerItems[i].des
                        : headerItems[i].des.replaceAll("[,|\uff0c]", " ");

                // The item state uses the same rule as refreshCells.
                CellMenuItem item = new CellMenuItem(ctx,
                        highlightKeyword(headerItems[i].name, request.getKeyword()),
                        countDes,//
                        highlightKeyword(curDes, request.getKeyword()),//
                        false,//
                        headerItems[i].findTask((byte) 3) != null ? 2 : (headerItems[i].state == 3 ? 1 : 0),
                        false, imageLoader, headerItems[i].type, false,
                        headerItems[i], request);

                cells.add(item);
                cellCount++;
            }
            // Footer entries get no count line, a fixed state of 1 and true for both boolean
            // flags, unlike header entries.
            for (int i = 0; footerItems != null && i < footerItems.length; i++) {
                String curDes2 = TextUtils.isEmpty(footerItems[i].des) ? footerItems[i].des
                        : footerItems[i].des.replaceAll("[,|\uff0c]", " ");
                CellMenuItem item = new CellMenuItem(ctx,
                        highlightKeyword(footerItems[i].name, request.getKeyword()),
                        null,//
                        highlightKeyword(curDes2, request.getKeyword()),//
                        false,//
                        1, //
                        true,//
                        imageLoader, footerItems[i].type, true, footerItems[i],
                        request);

                cells.add(item);
                cellCount++;
            }

            // 判断是不是加载更多完毕。
            if (cellCount < 12) {
                // A page with fewer than 12 items ends paging: 8 header plus 3 footer items gives
                // 11 and stops it, while exactly 12 keeps bottom loading on.
                hasMore = false;
                listView.setHasMore(hasMore);
            }

            // Once the adapter has the list and states are fresh, firstPage goes false so the next
            // result appends.
            adapter.setItems(cells);
            refreshCells();
            firstPage = false;

            // 正常加载列表数据成功
            errHint.setVisibility(View.GONE);
            if (netErrorView != null) {
                netErrorView.setState((byte) 1);
            }
            refreshListView.setVisibility(View.VISIBLE);
        } else {
            // First-page failure: the error view in state 2 replaces the list with this presenter
            // as retry, and the early return skips loadComplete.
            if (firstPage) {
                errHint.setVisibility(View.GONE);
                if (netErrorView != null) {
                    refreshListView.setVisibility(View.GONE);
                    netErrorView.setState((byte) 2);
                    netErrorView.setRetryListener(this);
                }
                return;

            } else {
                // A failed later page flags an error on the footer when there is no cached data;
                // with cached data it just ends paging.
                if (!presenter.hasCachedData()) {
                    assetMessage = VocabularyTabDefaults.getAssetMessage();
                    listView.setHasError(true);
                } else {
                    hasMore = false;
                    listView.setHasMore(hasMore);
                }
            }
        }
        // Ends the footer's loading state for a successful page and for a failed later page.
        listView.loadComplete();

    }

    @Override
    public void onClick(View v) {
        // 重试。重置请求条件
        firstPage = true;
        // Dropping the external items and setting index 0 makes the update() below go through a
        // fresh loadPage.
        headerItems = null;
        footerItems = null;
        presenter.setIndex(0);
        errHint.setVisibility(View.GONE);
        if (netErrorView != null) {
            netErrorView.setState((byte) 0);
        }
        refreshListView.setVisibility(View.GONE);
        // 重新加载列表
        update();

    }

}
