/*
 * Runs web-view tasks on the looper it is given. Code 1 hides native views on the web view carried
 * in msg.obj, not the bound one. Code 1048832 reruns the base JavaScript on the bound view. Code
 * 1048833 notifies the EXTSEARCH feature with event 1 when that feature exists and is enabled.
 * Unknown codes are ignored.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.webkit.BdWebView;

public class WebViewHandler extends Handler {
    final BdWebView webView;

    public WebViewHandler(BdWebView view, Looper looper) {
        super(looper);
        webView = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Uses the message's own object, so it can target a view other than the bound one.
            case 1:
                ((BdWebView) msg.obj).hideNativeViews();
                return;
            case 1048832:
                webView.getWebJsEngine().runBaseJavaScript();
                return;
            case 1048833:
                // Nothing is sent when the feature is missing or disabled.
                com.baidu.browser.sailor.platform.featurecenter.BaseFeature extFeature = BdSailorPlatform.getFeatureCenter().getFeatureByName("EXTSEARCH");
                if (extFeature != null && extFeature.isEnable()) {
                    extFeature.notifyEvent(webView, 1);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
