// Stand-in for the browser SDK (not available): the browser view the app embeds, a FrameLayout
// holding its current BdWebView (an android.webkit.WebView underneath). Its clients get the web
// view's callbacks with this view.
package com.baidu.browser.sailor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.BackForwardListWrapper;
import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.WebChromeClient;
import com.baidu.webkit.sdk.WebView;
import com.baidu.webkit.sdk.WebViewClient;

public class BdSailorWebView extends FrameLayout {

    /** The browser view's extension points. */
    public final class WebViewExt {
        public BdSailorWebViewClientExt getWebViewClientExt() {
            return clientExt;
        }

        public void setWebViewClientExt(BdSailorWebViewClientExt ext) {
            clientExt = ext == null ? new BdSailorWebViewClientExt() : ext;
            current.setWebViewClientExt(clientExt);
        }
    }

    private final WebViewExt webViewExt = new WebViewExt();
    private final BdWebView current;
    private BdSailorWebSettings settings;
    private BdSailorWebViewClient client = new BdSailorWebViewClient();
    private BdSailorWebChromeClient chromeClient = new BdSailorWebChromeClient();
    private BdSailorWebViewClientExt clientExt = new BdSailorWebViewClientExt();
    private boolean destroyed;

    public BdSailorWebView(Context context) {
        this(context, null);
    }

    public BdSailorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        current = new BdWebView(context);
        current.setSailorWebView(this);
        current.setWebViewClientExt(clientExt);
        addView(current, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        current.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(BdSailorWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(BdSailorWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(BdSailorWebView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(BdSailorWebView.this, errorCode, description, failingUrl);
            }
        });
        current.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                chromeClient.onProgressChanged(BdSailorWebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                chromeClient.onReceivedTitle(BdSailorWebView.this, title);
            }
        });
    }

    public BdWebView getCurrentWebView() {
        return current;
    }

    public BdSailorWebSettings getSettings() {
        if (settings == null) {
            settings = new BdSailorWebSettings(current.getSystemWebView().getSettings());
        }
        return settings;
    }

    public void setWebViewClient(BdSailorWebViewClient client) {
        this.client = client == null ? new BdSailorWebViewClient() : client;
    }

    public BdSailorWebViewClient getWebViewClient() {
        return client;
    }

    public void setWebChromeClient(BdSailorWebChromeClient client) {
        this.chromeClient = client == null ? new BdSailorWebChromeClient() : client;
    }

    public BdSailorWebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    public WebViewExt getWebViewExt() {
        return webViewExt;
    }

    public void loadUrl(String url) {
        current.loadUrl(url);
    }

    public String getUrl() {
        return current.getUrl();
    }

    public String getTitle() {
        return current.getTitle();
    }

    public void reload() {
        current.reload();
    }

    public void stopLoading() {
        current.stopLoading();
    }

    public boolean canGoBack() {
        return current.canGoBack();
    }

    public boolean canGoForward() {
        return current.canGoForward();
    }

    public void goBack() {
        current.goBack();
    }

    public void goForward() {
        current.goForward();
    }

    public void clearCache(boolean includeDiskFiles) {
        current.clearCache(includeDiskFiles);
    }

    public void addJavascriptInterface(Object object, String name) {
        current.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        current.removeJavascriptInterface(name);
    }

    public BdSailorWebBackForwardList copyBackForwardList() {
        return new BdSailorWebBackForwardList(new BackForwardListWrapper(current, current.copyBackForwardList()),
                current.copyBackForwardList());
    }

    /** The view attached last, or resumed last, is the browser's current view. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BdSailor.getInstance().setCurSailorWebView(this);
    }

    public void doPause() {
        current.onPause();
    }

    public void doResume() {
        current.onResume();
        BdSailor.getInstance().setCurSailorWebView(this);
    }

    /** Destroys the web view (the name is the SDK's). */
    public void doDestory() {
        if (!destroyed) {
            destroyed = true;
            current.destroy();
            if (BdSailor.getInstance().getCurSailorWebView() == this) {
                BdSailor.getInstance().setCurSailorWebView(null);
            }
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
