/*
 * Creates a SearchWebView the first time show() is called and attaches it full-size to the
 * RelativeLayout that the WebViewContainerProvider returns. After that it forwards lifecycle,
 * back-key, navigation and visibility calls to that view. Until show() has run, the view field is
 * null: the forwarding methods do nothing, and the query methods report false or an empty URL. The
 * host must call onResume, onPause and destroy from its own lifecycle for the web view to follow
 * it.
 */
package com.baidu;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

public class EmbeddedWebController {
    private Context mContext;
    private SearchWebView webView;
    private SearchWebView.Listener webViewListener;
    private WebViewContainerProvider containerProvider;

    private int webViewMode;

    public EmbeddedWebController(Context context, WebViewContainerProvider containerProvider, SearchWebView.Listener listener, int webViewMode) {
        this.mContext = context;
        this.webViewMode = webViewMode;
        this.webViewListener = listener;
        this.containerProvider = containerProvider;
    }

    public void onResume(){
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause(){
        if (webView != null) {
            webView.onPause();
        }
    }

    public void destroy(){
        if (webView != null) {
            webView.onDestroy();
        }
    }

    /**
     * Returns true only when the web view consumes the back key through its own history. Any other
     * key, or no view yet, returns false so the host can handle the event itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.handleBackKey()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The container is cast to RelativeLayout, so the provider must supply one. MATCH_PARENT on
     * both axes makes the web view fill it.
     */
    private void createWebView() {
        this.webView = new SearchWebView(mContext, webViewMode, webViewListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ((RelativeLayout)containerProvider.getWebViewContainer()).addView(webView, params);
    }

    /**
     * Repeated calls create the view at most once; later calls only switch it back to VISIBLE
     * after hide() has set it GONE.
     */
    public void show() {
        if (this.webView == null) {
            createWebView();
        }
        if (this.webView != null && this.webView.getVisibility() != View.VISIBLE) {
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    public void navigateTo(String url) {
        if (this.webView == null) {
            return;
        }
        this.webView.navigate(url);
    }

    public boolean isShowing() {
        return this.webView != null && this.webView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (this.webView != null && this.webView.getVisibility() == View.VISIBLE) {
            this.webView.setVisibility(View.GONE);
        }
    }

    public boolean canGoBack() {
        return this.webView != null && this.webView.canGoBack();
    }

    /**
     * Requires show() to have created the view first; canGoBack() returns false until then.
     */
    public void goBack() {
        webView.goBack();
    }

    /**
     * Closes the soft keyboard tied to the web view's window; the 0 passes no extra hide flags.
     */
    public void hideSoft() {
        if (this.webView != null) {
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.webView.getWindowToken(), 0);
        }
    }

    public void loadUrl(String url) {
        if (this.webView != null) {
            this.webView.loadUrl(url);
        }
    }

    /**
     * Returns an empty string rather than null when the view does not exist yet.
     */
    public String getCurrentUrl() {
        return this.webView != null ? this.webView.getUrl() : "";
    }

    public static interface WebViewContainerProvider {
        View getWebViewContainer();
    }

}
