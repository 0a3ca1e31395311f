/*
 * Task posted by dispatchPageVideoEvent. It asks the web view's client for a script that answers a
 * video event, wraps it in a call to the page callback with DelayedTaskRunner.buildJsCall, and
 * loads the result into the web view. It returns quietly if, when it runs, the view is null,
 * destroyed or has no client. Exceptions are logged, not thrown.
 */
package com.baidu;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.webkit.BdWebView;

class VideoScriptRunnable implements Runnable {
    final int videoId;
    final String data;
    final String callbackName;
    final BdWebView webView;
    final VideoJsHandler videoJs;

    VideoScriptRunnable(VideoJsHandler aVideoJs, BdWebView w, int vid, String aData, String aCaller) {
        videoJs = aVideoJs;
        webView = w;
        videoId = vid;
        data = aData;
        callbackName = aCaller;
    }

    @Override
    public void run() {
        if (webView == null || webView.isDestroyed()) {
            return;
        }
        if (webView.getWebViewClient() == null) {
            return;
        }

        try {
            String videoScript = webView.getWebViewClient().onPageVideoEvent(videoId, data);
            if (videoScript == null) {
                videoScript = "";
            }
            videoScript = DelayedTaskRunner.buildJsCall(callbackName, videoScript, "'");
            BdLog.d("VideoJs", "video script = " + videoScript);
            webView.loadUrl(videoScript);
        } catch (Exception e) {
            BdLog.logException(e);
        }

    }
}
