/*
 * Wraps one OnBottomLoadListView that fills the frame, and keeps two flags: whether pulling down
 * to refresh is allowed and whether a refresh is running. The setters and getters only store and
 * report these flags.
 */
package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.widget.FrameLayout;

import com.baidu.input.layout.widget.onbottomload.OnBottomLoadListView;

/**
 * Holds the store's OnBottomLoadListView (the refreshable view). Pulling down to refresh can be
 * switched off; onRefreshComplete ends a running refresh.
 */
public class PullToRefreshHeaderListView extends FrameLayout {
    private final OnBottomLoadListView listView;
    /**
     * Starts true, so pulling to refresh is allowed until it is switched off.
     */
    private boolean pullToRefreshEnabled = true;
    private boolean refreshing;

    public PullToRefreshHeaderListView(Context context, int mode) {
        super(context);
        listView = new OnBottomLoadListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    public boolean isPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    public OnBottomLoadListView getRefreshableView() {
        return listView;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }
}
