package com.baidu;

import android.content.Context;

import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.feature.webViewpager.ViewPager;

/** The pager laid over a browser view that slides between snapshots of its back/forward pages. */
public class PagerViewGroup extends ViewPager {
    private WebViewPagerController controller;
    private BdSailorWebView webView;

    public PagerViewGroup(Context context, WebViewPagerController controller, BdSailorWebView webView) {
        super(context);
        this.controller = controller;
        this.webView = webView;
        setVisibility(INVISIBLE);
    }

    public WebViewPagerController getController() {
        return controller;
    }

    public BdSailorWebView getWebView() {
        return webView;
    }

    public void setPageChangeListener(OnPageChangeListener listener) {
        clearOnPageChangeListeners();
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    public void scrollToPage(int index, boolean smooth) {
        setCurrentItem(index, smooth);
    }

    /** Detached from its browser view: drops the pages, the listener and the controller. */
    public void release() {
        clearOnPageChangeListeners();
        setAdapter(null);
        controller = null;
        webView = null;
    }
}
