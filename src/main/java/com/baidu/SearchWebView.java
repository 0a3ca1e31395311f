package com.baidu;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view embedded in a panel of the app: it keeps every link inside itself, goes back on the
 * back key, and tells its listener when a page has loaded.
 */
public class SearchWebView extends WebView {

    public interface Listener {
        void onPageLoaded(SearchWebView view, String url);
    }

    private final int mode;
    private final Listener listener;

    public SearchWebView(Context context, int mode, Listener listener) {
        super(context);
        this.mode = mode;
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (SearchWebView.this.listener != null) {
                    SearchWebView.this.listener.onPageLoaded(SearchWebView.this, url);
                }
            }
        });
    }

    public int getMode() {
        return mode;
    }

    public void navigate(String url) {
        loadUrl(url);
    }

    /** Goes one page back if it can; true when the back key was used. */
    public boolean handleBackKey() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void onDestroy() {
        stopLoading();
        destroy();
    }
}
