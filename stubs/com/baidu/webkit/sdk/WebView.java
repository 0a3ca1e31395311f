// Stand-in for the web kernel SDK (not available), backed by android.webkit: the web view. It is a
// FrameLayout holding an android.webkit.WebView that really loads the pages; its WebViewClient and
// WebChromeClient callbacks are handed on to this SDK's clients with this view.
package com.baidu.webkit.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.FrameLayout;

import java.util.Map;

public class WebView extends FrameLayout {

    /** Where the view stands in a pager of pages. */
    public enum WebViewState {
        NORMAL, PREVIEW
    }

    /** What the view is used for. */
    public enum WebViewType {
        NORMAL, PAGER
    }

    private final android.webkit.WebView web;
    private WebSettings settings;
    private WebViewClient client = new WebViewClient();
    private WebChromeClient chromeClient = new WebChromeClient();
    private WebViewState viewState = WebViewState.NORMAL;
    private WebViewType viewType = WebViewType.NORMAL;
    private VideoPlayerFactory videoPlayerFactory;
    private boolean destroyed;

    public WebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        web.setWebViewClient(new ClientBridge());
        web.setWebChromeClient(new ChromeBridge());
    }

    /** The system web view that does the work. */
    public android.webkit.WebView getSystemWebView() {
        return web;
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = createSettings(web.getSettings());
        }
        return settings;
    }

    /** Subclasses may give a richer settings object. */
    protected WebSettings createSettings(android.webkit.WebSettings s) {
        return new WebSettings(s);
    }

    public void setWebViewClient(WebViewClient client) {
        this.client = client == null ? new WebViewClient() : client;
    }

    public WebViewClient getWebViewClient() {
        return client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client == null ? new WebChromeClient() : client;
    }

    public WebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    public void loadUrl(String url) {
        web.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        web.loadUrl(url, headers);
    }

    public void loadData(String data, String mimeType, String encoding) {
        web.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        web.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void postUrl(String url, byte[] data) {
        web.postUrl(url, data);
    }

    public String getUrl() {
        return web.getUrl();
    }

    public String getOriginalUrl() {
        return web.getOriginalUrl();
    }

    public String getTitle() {
        return web.getTitle();
    }

    public int getProgress() {
        return web.getProgress();
    }

    public Bitmap getFavicon() {
        return web.getFavicon();
    }

    public void reload() {
        web.reload();
    }

    public void stopLoading() {
        web.stopLoading();
    }

    public boolean canGoBack() {
        return web.canGoBack();
    }

    public boolean canGoForward() {
        return web.canGoForward();
    }

    public void goBack() {
        web.goBack();
    }

    public void goForward() {
        web.goForward();
    }

    public boolean canGoBackOrForward(int steps) {
        return web.canGoBackOrForward(steps);
    }

    public void goBackOrForward(int steps) {
        web.goBackOrForward(steps);
    }

    public WebBackForwardList copyBackForwardList() {
        return WebBackForwardList.from(web.copyBackForwardList());
    }

    public void clearHistory() {
        web.clearHistory();
    }

    public void clearCache(boolean includeDiskFiles) {
        web.clearCache(includeDiskFiles);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        web.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        web.removeJavascriptInterface(name);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        web.evaluateJavascript(script, callback == null ? null : new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onReceiveValue(value);
            }
        });
    }

    public void onPause() {
        web.onPause();
    }

    public void onResume() {
        web.onResume();
    }

    public void pauseTimers() {
        web.pauseTimers();
    }

    public void resumeTimers() {
        web.resumeTimers();
    }

    public void destroy() {
        if (!destroyed) {
            destroyed = true;
            removeView(web);
            web.destroy();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public android.net.http.SslCertificate getCertificate() {
        return web.getCertificate();
    }

    /**
     * A null from the system view, which android.webkit gives when saving or restoring fails,
     * becomes an empty list with current index -1 here, so a caller cannot test the result for
     * null; restoreState below does the same.
     */
    public WebBackForwardList saveState(android.os.Bundle state) {
        return WebBackForwardList.from(web.saveState(state));
    }

    public WebBackForwardList restoreState(android.os.Bundle state) {
        return WebBackForwardList.from(web.restoreState(state));
    }

    public int getContentHeight() {
        return web.getContentHeight();
    }

    /**
     * Gives the screen density from the resources, not the current page zoom that
     * android.webkit.WebView.getScale reports, so the value stays fixed while the user zooms.
     */
    public float getScale() {
        return getResources().getDisplayMetrics().density;
    }

    public void setViewState(WebViewState state) {
        viewState = state;
    }

    public WebViewState getViewState() {
        return viewState;
    }

    public void setWebViewType(WebViewType type) {
        viewType = type;
    }

    public WebViewType getWebViewType() {
        return viewType;
    }

    /** Kept for the page's videos; the system web view plays them itself. */
    public void setVideoPlayerFactory(VideoPlayerFactory factory) {
        videoPlayerFactory = factory;
    }

    @SuppressWarnings("deprecation")
    public void setPictureListener(android.webkit.WebView.PictureListener listener) {
        web.setPictureListener(listener);
    }

    private final class ClientBridge extends android.webkit.WebViewClient {
        /**
         * Only the request-taking form is bridged, and android.webkit calls it from API 24 on; on
         * older Android the client's shouldOverrideUrlLoading is never asked, and the system view
         * loads every URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(WebView.this, request.getUrl().toString());
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
            WebResourceResponse r = client.shouldInterceptRequest(WebView.this, request.getUrl().toString());
            return r == null ? null : r.toAndroid();
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            client.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            client.onPageFinished(WebView.this, url);
        }

        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            client.onLoadResource(WebView.this, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(WebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, SslError error) {
            client.onReceivedSslError(WebView.this, new SslErrorHandler(handler), error);
        }

        @Override
        public void onReceivedHttpAuthRequest(android.webkit.WebView view, android.webkit.HttpAuthHandler handler, String host, String realm) {
            client.onReceivedHttpAuthRequest(WebView.this, new HttpAuthHandler(handler), host, realm);
        }

        @Override
        public void onReceivedClientCertRequest(android.webkit.WebView view, android.webkit.ClientCertRequest request) {
            client.onReceivedClientCertRequest(WebView.this, new ClientCertRequest(request), request.getHost() + ":" + request.getPort());
        }

        @Override
        public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(WebView.this, url, isReload);
        }
    }

    private final class ChromeBridge extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            chromeClient.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            chromeClient.onReceivedTitle(WebView.this, title);
        }

        @Override
        public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
            chromeClient.onReceivedIcon(WebView.this, icon);
        }

        @Override
        public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
            return chromeClient.onConsoleMessage(ConsoleMessage.from(consoleMessage));
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
            return chromeClient.onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult(result));
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final android.webkit.GeolocationPermissions.Callback callback) {
            chromeClient.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissions.Callback() {
                @Override
                public void invoke(String o, boolean allow, boolean retain) {
                    callback.invoke(o, allow, retain);
                }
            });
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            chromeClient.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onShowCustomView(View view, final android.webkit.WebChromeClient.CustomViewCallback callback) {
            chromeClient.onShowCustomView(view, new WebChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    callback.onCustomViewHidden();
                }
            });
        }

        @Override
        public void onHideCustomView() {
            chromeClient.onHideCustomView();
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView webView, final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         final android.webkit.WebChromeClient.FileChooserParams params) {
            return chromeClient.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    filePathCallback.onReceiveValue(value);
                }
            }, new WebChromeClient.FileChooserParams() {
                @Override
                public String[] getAcceptTypes() {
                    return params.getAcceptTypes();
                }

                @Override
                public boolean isCaptureEnabled() {
                    return params.isCaptureEnabled();
                }

                @Override
                public int getMode() {
                    return params.getMode();
                }

                @Override
                public android.content.Intent createIntent() {
                    return params.createIntent();
                }
            });
        }
    }
}
