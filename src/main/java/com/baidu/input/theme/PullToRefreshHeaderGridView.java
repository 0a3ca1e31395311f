package com.baidu.input.theme;

import android.content.Context;
import android.widget.FrameLayout;

import com.baidu.input.layout.widget.onbottomload.OnBottomLoadGridView;

/**
 * Holds a bottom-loading grid; pulling down at the top refreshes when enabled (the store screens
 * turn it off).
 */
public class PullToRefreshHeaderGridView extends FrameLayout {
    private final OnBottomLoadGridView gridView;
    private boolean pullToRefreshEnabled = true;

    /** mode 1: refresh from the top only. */
    public PullToRefreshHeaderGridView(Context context, int mode) {
        super(context);
        gridView = new OnBottomLoadGridView(context);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public OnBottomLoadGridView getRefreshableView() {
        return gridView;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    public boolean isPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }
}
