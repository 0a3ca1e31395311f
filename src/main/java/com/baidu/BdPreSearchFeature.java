package com.baidu;

import android.content.Context;

import com.baidu.browser.sailor.platform.featurecenter.BaseFeature;
import com.baidu.browser.sailor.webkit.BdWebView;

/** The "PRESEARCH" feature: a web view that loads search results ahead of the user's request. */
public class BdPreSearchFeature extends BaseFeature {
    private BdWebView preSearchView;

    public BdPreSearchFeature(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "PRESEARCH";
    }

    public void setPreSearchView(BdWebView view) {
        preSearchView = view;
    }

    public boolean isPreSearchView(BdWebView view) {
        return view != null && view == preSearchView;
    }
}
