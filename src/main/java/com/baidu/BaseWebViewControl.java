package com.baidu;

import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.featurecenter.BaseFeature;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;
import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * A control over the web views of one browser window: which web view is current, its history item,
 * and the back/forward steps that enabled browser features take over.
 */
public abstract class BaseWebViewControl {

    public abstract BdWebView getCurrentWebView();

    public abstract BdWebHistoryItem getHistoryItem();

    public abstract boolean canGoForward();

    /** Whether an enabled feature can take a forward step for this control. */
    protected boolean hasFeatureForward() {
        return findFeature(false) != null;
    }

    /** Lets the first enabled feature that can go back take the step. */
    protected void goFeatureBack() {
        BaseFeature feature = findFeature(true);
        if (feature != null) {
            feature.goBack(this);
        }
    }

    /** Lets the first enabled feature that can go forward take the step. */
    protected void goFeatureForward() {
        BaseFeature feature = findFeature(false);
        if (feature != null) {
            feature.goForward(this);
        }
    }

    private BaseFeature findFeature(boolean back) {
        for (BaseFeature feature : BdSailorPlatform.getFeatureCenter().getAllFeatures()) {
            if (feature != null && feature.isEnable()
                    && (back ? feature.canGoBack(this) : feature.canGoForward(this))) {
                return feature;
            }
        }
        return null;
    }
}
