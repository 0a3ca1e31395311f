package com.baidu;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Pauses and resumes the timers of the app's web views (they are global to all web views of the
 * process) while the app is in the background.
 */
public final class WebkitTimerManager {
    private static final WebkitTimerManager INSTANCE = new WebkitTimerManager();

    private WeakReference<WebView> webView;

    private WebkitTimerManager() {
    }

    public static WebkitTimerManager getInstance() {
        return INSTANCE;
    }

    public void register(WebView view) {
        webView = new WeakReference<>(view);
    }

    /** Pauses the timers; false when no web view is alive to do it through. */
    public boolean pauseTimers() {
        WebView view = webView != null ? webView.get() : null;
        if (view == null) {
            return false;
        }
        view.pauseTimers();
        return true;
    }

    public boolean resumeTimers() {
        WebView view = webView != null ? webView.get() : null;
        if (view == null) {
            return false;
        }
        view.resumeTimers();
        return true;
    }
}
