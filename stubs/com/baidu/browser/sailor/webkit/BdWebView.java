// Stand-in for the browser SDK (not available): its web view, a com.baidu.webkit.sdk.WebView (so
// an android.webkit.WebView really loads the pages), with the page state the app keeps on it
// (error code, visited URL, user data, click data, JS client, values by key) and native views
// (error page, safe-browsing page) that can be shown over the page.
package com.baidu.browser.sailor.webkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.BackForwardListWrapper;
import com.baidu.HistoryList;
import com.baidu.PageState;
import com.baidu.WebJsClient;
import com.baidu.WebViewHandler;
import com.baidu.WebViewUserData;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.webkit.sdk.WebResourceResponse;
import com.baidu.webkit.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BdWebView extends WebView {

    /** Why a web view was made: to show a page, or to load one ahead of time. */
    public enum LifeCycle {
        NORMAL, PRELOAD
    }

    /** Runs the base scripts the app adds into each loaded page. */
    public final class JsEngine {
        private final List<String> scripts = new ArrayList<>();

        public void addBaseJavaScript(String script) {
            scripts.add(script);
        }

        public void runBaseJavaScript() {
            for (String s : scripts) {
                evaluateJavascript(s, null);
            }
        }
    }

    /** Checks requests of a page and keeps the JS interfaces added to it. */
    public final class SecureProcessor {
        private final Map<String, Object> jsInterfaces = new LinkedHashMap<>();

        /** Nothing is intercepted here: the network answers every request. */
        public WebResourceResponse interceptRequest(BdWebView view, String url) {
            return null;
        }

        public void reset() {
        }

        public Map<String, Object> getJsInterfaces() {
            return jsInterfaces;
        }
    }

    private final JsEngine jsEngine = new JsEngine();
    private final SecureProcessor secureProcessor = new SecureProcessor();
    private final Map<Long, Object> values = new HashMap<>();
    private final Map<BdSailorWebViewClientExt.ENativeViewType, View> nativeViews = new HashMap<>();
    private BdSailorWebView sailorWebView;
    private BdSailorWebViewClientExt clientExt;
    private WebViewHandler handler;
    private WebViewUserData userData = new WebViewUserData();
    private PageState clickData;
    private WebJsClient webJsClient;
    private int errorCode;
    private String failingUrl;
    private String visitedUrl;
    private boolean longPressed;
    private boolean cachePictureEnabled;
    private int topControlsHeight;

    public BdWebView(Context context) {
        super(context);
    }

    public BdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The browser view this web view belongs to, or null. */
    public BdSailorWebView getSailorWebView() {
        return sailorWebView;
    }

    public void setSailorWebView(BdSailorWebView view) {
        sailorWebView = view;
    }

    public void setWebViewClientExt(BdSailorWebViewClientExt ext) {
        clientExt = ext;
    }

    /** Handles the page messages the app posts to this view (WebViewHandler). */
    @Override
    public Handler getHandler() {
        if (handler == null) {
            handler = new WebViewHandler(this, Looper.getMainLooper());
        }
        return handler;
    }

    public JsEngine getWebJsEngine() {
        return jsEngine;
    }

    public SecureProcessor getSecureProcessor() {
        return secureProcessor;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        secureProcessor.jsInterfaces.put(name, object);
    }

    @Override
    public void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        secureProcessor.jsInterfaces.remove(name);
    }

    public WebJsClient getWebJsClient() {
        return webJsClient;
    }

    public void setWebJsClient(WebJsClient client) {
        webJsClient = client;
    }

    public WebViewUserData getUserData() {
        return userData;
    }

    public void setUserData(WebViewUserData data) {
        userData = data;
    }

    public PageState getClickData() {
        return clickData;
    }

    public void setClickData(PageState data) {
        clickData = data;
    }

    public Object getValue(int callbackId, int key) {
        return values.get(((long) callbackId << 32) | (key & 0xFFFFFFFFL));
    }

    public void setValue(int callbackId, int key, Object value) {
        values.put(((long) callbackId << 32) | (key & 0xFFFFFFFFL), value);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int code) {
        errorCode = code;
    }

    public boolean isLongPressed() {
        return longPressed;
    }

    public void setLongPressed(boolean pressed) {
        longPressed = pressed;
    }

    /** A page failed to load: the failing URL is kept and the error page is shown over it. */
    public void onLoadError(String url) {
        failingUrl = url;
        showNativeView(BdSailorWebViewClientExt.ENativeViewType.ERROR_PAGE_VEIEW);
    }

    public String getFailingUrl() {
        return failingUrl;
    }

    /** A URL started loading or entered the history: a former error is cleared. */
    public void onUrlVisited(String url) {
        visitedUrl = url;
        if (url != null && !url.equals(failingUrl)) {
            errorCode = 0;
            failingUrl = null;
            hideNativeViews();
        }
    }

    public String getVisitedUrl() {
        return visitedUrl;
    }

    /** The page loaded without error: no native view stays over it. */
    public void onPageLoadedOk() {
        hideNativeViews();
    }

    /** Loading ended (with or without error): long-press state is reset. */
    public void onPageLoadEnded() {
        longPressed = false;
    }

    /** Runs a script in the page. */
    public void execJavaScript(String script, String[] args) {
        StringBuilder sb = new StringBuilder(script);
        if (args != null && args.length > 0) {
            sb.append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(org.json.JSONObject.quote(args[i]));
            }
            sb.append(')');
        }
        evaluateJavascript(sb.toString(), null);
    }

    /** The page's history as the app reads it. */
    public HistoryList getHistoryList() {
        return new BackForwardListWrapper(this, copyBackForwardList());
    }

    /** The system web view, for scroll positions and drawing. */
    public ViewGroup getWebView() {
        return getSystemWebView();
    }

    public int getTouchMode() {
        return 0;
    }

    public void setCachePictureEnabled(boolean enabled) {
        cachePictureEnabled = enabled;
    }

    public boolean isCachePictureEnabled() {
        return cachePictureEnabled;
    }

    /** A top bar that scrolls with the page is a kernel feature: the height is only kept. */
    public void setTopControlsHeight(int height, boolean animate) {
        topControlsHeight = height;
    }

    public void updateTopControlsState(boolean enableHiding, boolean enableShowing, boolean animate) {
    }

    public void pauseMedia() {
        evaluateJavascript("(function(){var m=document.querySelectorAll('video,audio');for(var i=0;i<m.length;i++){m[i].pause();}})()", null);
    }

    public void resumeMedia() {
        onResume();
    }

    /** Shows the native view of that type over the page (made from the client ext's class, or the default error page). */
    public void showNativeView(BdSailorWebViewClientExt.ENativeViewType type) {
        View v = nativeViews.get(type);
        if (v == null) {
            Class<? extends View> cls = clientExt != null ? clientExt.getNativeViewClass(this, type) : null;
            try {
                v = cls != null ? cls.getConstructor(Context.class).newInstance(getContext()) : null;
            } catch (Exception e) {
                v = null;
            }
            if (v == null && type == BdSailorWebViewClientExt.ENativeViewType.ERROR_PAGE_VEIEW) {
                v = new BdDefaultErrorPage(getContext());
            }
            if (v == null) {
                return;
            }
            nativeViews.put(type, v);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (v instanceof BdDefaultErrorPage) {
            ((BdDefaultErrorPage) v).setError(errorCode, failingUrl);
        }
        v.setVisibility(View.VISIBLE);
        v.bringToFront();
    }

    /** Hides any native view shown over the page. */
    public void hideNativeViews() {
        for (View v : nativeViews.values()) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.destroy();
    }
}
