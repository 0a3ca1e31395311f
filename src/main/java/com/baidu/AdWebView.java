package com.baidu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.BaseAdapter;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.input.theme.AbsSkinView;
import com.baidu.input_heisha.R;

/**
 * A home-screen page that shows a web page (an activity or category page of the store), with the
 * loading ad of the store logged when one is showing. Back goes back in the page's history.
 */
public class AdWebView extends AbsSkinView<BaseAdapter> {
    /** The page stays when the user leaves with Home (its activity is not finished). */
    public boolean keepOnHome;
    private final String url;
    private BdWebView webView;
    private boolean loaded;

    /** A page of a home-screen tab: built when its tab first shows it. */
    public AdWebView(Context context, int index, String url) {
        super(context, index);
        this.url = url;
    }

    /** A page an activity hosts on its own (no tab calls it), so it is built at once. */
    public AdWebView(Context context, int index, String url, boolean keepOnHome) {
        this(context, index, url);
        this.keepOnHome = keepOnHome;
        onCreate(null);
    }

    @Override
    public void init() {
        webView = new BdWebView(mContext);
        // The page's JSON calls (skin apply, tab switch, ...) reach the native actions.
        WebBridge.attach(webView);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initNetErrorView();
    }

    @Override
    public void onCreate(Bundle data) {
        super.onCreate(data);
        load();
    }

    @Override
    public void onShow() {
        load();
    }

    private void load() {
        if (!loaded && webView != null && !TextUtils.isEmpty(url)) {
            loaded = true;
            webView.loadUrl(url);
        }
    }

    @Override
    public String getLabel() {
        String title = webView == null ? null : webView.getTitle();
        return TextUtils.isEmpty(title) ? mContext.getString(R.string.ad_web_label) : title;
    }

    /** A loading ad of the store is showing over the page. */
    public boolean isShowingLoadingAd() {
        return getLoadingAdInfo() != null;
    }

    /** Logs the showing of the loading ad again (the page came back into view). */
    public void refreshAd() {
        AdInfo ad = getLoadingAdInfo();
        if (ad != null) {
            EventLog.getInstance().logEvent(1, ad.getZone(), ad.getPosId(), ad.getAdId(), null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void release() {
        super.release();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        loaded = false;
        clean();
    }
}
