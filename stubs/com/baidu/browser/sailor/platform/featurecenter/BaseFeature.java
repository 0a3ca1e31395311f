// Stand-in for the browser SDK (not available): a browser feature the app registers with the
// feature center (BdSailorPlatform.getFeatureCenter()) under its name. By default a feature is
// enabled and takes no part in URL loading, back navigation or events.
package com.baidu.browser.sailor.platform.featurecenter;

import android.content.Context;

import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.webkit.BdWebView;

public abstract class BaseFeature {
    protected final Context mContext;
    private boolean enabled = true;

    public BaseFeature(Context context) {
        mContext = context;
    }

    public abstract String getName();

    public boolean isEnable() {
        return enabled;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public boolean shouldOverrideUrlLoading(BdSailorWebView sailorWebView, BdWebView webView, String url) {
        return false;
    }

    /** Whether the feature recognised the page of that view. */
    public boolean isFeatureDetected(BdWebView webView) {
        return false;
    }

    /** Whether the feature can take the back key for the given view control. */
    public boolean canGoBack(Object webViewControl) {
        return false;
    }

    /** The back step the feature takes once canGoBack said yes. */
    public void goBack(Object webViewControl) {
    }

    /** Whether the feature can take the forward step for the given view control. */
    public boolean canGoForward(Object webViewControl) {
        return false;
    }

    public void goForward(Object webViewControl) {
    }

    public void notifyEvent(BdWebView webView, int event) {
    }
}
