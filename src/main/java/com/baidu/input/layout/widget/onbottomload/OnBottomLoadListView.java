package com.baidu.input.layout.widget.onbottomload;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.baidu.LoadMoreListener;

/**
 * A list that asks for the next page when scrolled to its end, while more pages exist and no load
 * is running. The footer shows while a page may still come.
 */
public class OnBottomLoadListView extends ListView implements AbsListView.OnScrollListener {
    private View footerView;
    private LoadMoreListener loadMoreListener;
    private boolean hasMore = true;
    private boolean hasError;
    private boolean loading;

    public OnBottomLoadListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public void init(View footer, LoadMoreListener listener) {
        footerView = footer;
        loadMoreListener = listener;
        if (footer != null) {
            addFooterView(footer, null, false);
        }
    }

    public void setHasMore(boolean more) {
        hasMore = more;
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        if (hasMore && !hasError && !loading && loadMoreListener != null && totalCount > 0
                && firstVisible + visibleCount >= totalCount) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
