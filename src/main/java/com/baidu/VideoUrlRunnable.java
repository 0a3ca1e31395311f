/*
 * Task posted by executeJavascript. It loads the prepared javascript: URL into the web view unless
 * the view is null or already destroyed when the task runs.
 */
package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebView;

class VideoUrlRunnable implements Runnable {
    final String script;
    final BdWebView webView;
    final VideoJsHandler videoJs;

    VideoUrlRunnable(VideoJsHandler aVideoJs, BdWebView w, String aScript) {
        videoJs = aVideoJs;
        webView = w;
        script = aScript;
    }

    @Override
    public void run() {
        if (webView == null || webView.isDestroyed()) {
            return;
        }
        webView.loadUrl(script);
    }
}
