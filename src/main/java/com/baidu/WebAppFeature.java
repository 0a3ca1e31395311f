package com.baidu;

import android.content.Context;

import com.baidu.browser.sailor.platform.featurecenter.BaseFeature;
import com.baidu.browser.sailor.webkit.BdWebView;

import java.util.ArrayList;
import java.util.List;

/** The "WEBAPP" feature: keeps the web apps a page asks to add, and the pages the server finished. */
public class WebAppFeature extends BaseFeature {
    private final List<String[]> webApps = new ArrayList<String[]>();
    private int serverFinishedPages;

    public WebAppFeature(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "WEBAPP";
    }

    /** Pages may add web apps while the feature is on. */
    @Override
    public boolean isFeatureDetected(BdWebView webView) {
        return webView != null && isEnable();
    }

    public void addWebApp(String title, String url, String iconUrl, String extra) {
        webApps.add(new String[] {title, url, iconUrl, extra});
    }

    public List<String[]> getWebApps() {
        return webApps;
    }

    public void onPageFinishedFromServer() {
        serverFinishedPages++;
    }

    public int getServerFinishedPages() {
        return serverFinishedPages;
    }
}
