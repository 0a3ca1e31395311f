package com.baidu.input.layout.widget.onbottomload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.baidu.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that asks for the next page when scrolled to its end, while more pages exist and no load
 * is running. Header views come before the items (one cell each); the footer shows the load state.
 */
public class OnBottomLoadGridView extends GridView implements AbsListView.OnScrollListener {
    private final List<View> headers = new ArrayList<>();
    private View footerView;
    private LoadMoreListener loadMoreListener;
    private boolean bottomLoadEnabled = true;
    private boolean hasMore = true;
    private boolean hasError;
    private boolean loading;

    public OnBottomLoadGridView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public OnBottomLoadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void init(View footer, LoadMoreListener listener) {
        footerView = footer;
        loadMoreListener = listener;
    }

    public void addHeaderView(View header) {
        headers.add(header);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    public void setBottomLoadEnable(boolean enable) {
        bottomLoadEnabled = enable;
    }

    public void setHasMore(boolean more) {
        hasMore = more;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasError(boolean error) {
        hasError = error;
    }

    /** The running load ended (with or without data). */
    public void loadComplete() {
        loading = false;
        if (footerView != null) {
            footerView.setVisibility(hasMore && !hasError ? View.VISIBLE : View.GONE);
        }
    }

    /** Back to the first page: more may come again. */
    public void reset() {
        hasMore = true;
        hasError = false;
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // The footer stands for the last cell, so an empty grid with a footer asks for its first page.
        if (bottomLoadEnabled && hasMore && !loading && loadMoreListener != null
                && (totalCount > 0 || footerView != null)
                && firstVisible + visibleCount >= totalCount) {
            loading = true;
            hasError = false;
            loadMoreListener.onLoadMore();
        }
    }

    /** Puts the header views in front of the items. */
    private final class HeaderAdapter extends BaseAdapter {
        private final ListAdapter inner;

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return headers.size() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headers.size() ? headers.get(position) : inner.getItem(position - headers.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headers.size() ? inner.getViewTypeCount() : inner.getItemViewType(position - headers.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headers.size()) {
                return headers.get(position);
            }
            return inner.getView(position - headers.size(), convertView, parent);
        }
    }
}
