/*
 * Measures load timings for a page reached from a WISE_PAGE in the current browser web view, and
 * reports them once. onMainResourceRequest resets all state. For a WISE_PAGE it also stamps the
 * start time and decides whether the URL is a transcoded page or a jump URL to follow. The
 * response and HTTP-code callbacks then record values only for that jump URL, and onPageFinished
 * stamps the landing time. reportPageLoad sends a PageLoadRecord of durations measured from the
 * start, then clears everything. Every callback ignores web views other than the current one, and
 * all state lives in one shared instance.
 */
package com.baidu;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.platform.statistics.StatisticsManager;
import com.baidu.browser.sailor.platform.statistics.StatisticsManager.PageType;

public class PageLoadTracker {
    private static PageLoadTracker instance;
    private long endTime;
    private long httpCode;
    private boolean isTranscoding;
    private long contentReadyTime;
    private String jumpUrl;
    private long landingTime;
    private long pageStartTime;
    private long resourceResponseTime;
    private long startTime;

    private PageLoadTracker() {
    }

    /**
     * Lazily creates the one shared instance under the class lock, so concurrent first calls get
     * the same object.
     */
    public static synchronized PageLoadTracker getInstance() {
        PageLoadTracker pageLoadTracker;
        synchronized (PageLoadTracker.class) {
            if (instance == null) {
                instance = new PageLoadTracker();
            }
            pageLoadTracker = instance;
        }
        return pageLoadTracker;
    }

    public void onMainResourceHttpCode(BdSailorWebView webView, int statusCode, String url) {
        // When no jump URL was recorded, only a null url matches here, so the code stays 0 for
        // transcoded pages and pages without a jump URL.
        if (webView == BdSailor.getInstance().getCurSailorWebView() && TextUtils.equals(url, this.jumpUrl)) {
            BdLog.d("dev_user01", "onMainResourceHttpcodeDid : " + url + " code: " + statusCode);
            this.httpCode = statusCode;
        }
    }

    public void onMainResourceRequest(BdSailorWebView webView, String url) {
        if (webView != BdSailor.getInstance().getCurSailorWebView()) {
            return;
        }
        // Non-http URLs other than null leave the previous measurement untouched; every other URL
        // starts a fresh one.
        if (url == null || url.startsWith("http")) {
            this.startTime = 0;
            this.resourceResponseTime = 0;
            this.landingTime = 0;
            this.endTime = 0;
            this.jumpUrl = null;
            this.contentReadyTime = 0;
            this.pageStartTime = 0;
            this.httpCode = 0;
            this.isTranscoding = false;
            // The reset comes first, so a page that is not a WISE_PAGE leaves startTime at 0, and
            // reportPageLoad later sends nothing.
            if (PageType.WISE_PAGE == StatisticsManager.getInstance().getPageType(webView)) {
                this.startTime = System.currentTimeMillis();
                Uri uri = url == null ? null : Uri.parse(url);
                if (uri != null) {
                    // In a URL with a "tc" path segment, srd=1 with appui other than "alaxs" marks
                    // a transcoded page and returns without a jump URL. Any other tc URL becomes
                    // the jump URL that the response and HTTP-code callbacks wait for.
                    if (uri.getPathSegments().contains("tc")) {
                        String srd = uri.getQueryParameter("srd");
                        String appui = uri.getQueryParameter("appui");
                        if ("1".equals(srd) && !"alaxs".equals(appui)) {
                            BdLog.d("dev_user01", "TC new transcode page : " + url);
                            this.isTranscoding = true;
                            return;
                        }
                        BdLog.d("dev_user01", "TC JUMP PAGE : " + url);
                        this.jumpUrl = url;
                    }
                }
            }
        }
    }

    public void onPageStarted(BdSailorWebView webView, String url) {
        if (webView != BdSailor.getInstance().getCurSailorWebView()) {
            return;
        }
        BdLog.d("dev_user01", "onPageStarted : " + url);
        // Kept for onPageFinished, which copies it into contentReadyTime.
        this.pageStartTime = System.currentTimeMillis();
    }

    public void onMainResourceResponse(BdSailorWebView webView, String url) {
        if (webView == BdSailor.getInstance().getCurSailorWebView() && TextUtils.equals(url, this.jumpUrl)) {
            this.resourceResponseTime = System.currentTimeMillis();
            BdLog.d("dev_user01", "onMainResourceResponseDid : " + url);
        }
    }

    public void onPageFinished(BdSailorWebView webView, String url) {
        if (webView == BdSailor.getInstance().getCurSailorWebView()) {
            PageType pt = StatisticsManager.getInstance().getPageType(webView);
            // Timings are stamped only for a transcoded page or a landing page; other pages keep
            // landingTime and contentReadyTime at 0.
            if (this.isTranscoding || pt == PageType.LANDING_PAGE) {
                this.landingTime = System.currentTimeMillis();
                this.contentReadyTime = this.pageStartTime;
            }
        }
    }

    public void reportPageLoad(BdSailorWebView webView, String url) {
        if (webView == BdSailor.getInstance().getCurSailorWebView()) {
            PageType pt = StatisticsManager.getInstance().getPageType(webView);
            if (this.isTranscoding || pt == PageType.LANDING_PAGE) {
                // A start time of 0 means no WISE_PAGE request preceded this page, so nothing is
                // sent, but the state is still cleared below.
                if (this.startTime == 0) {
                    return;
                }
                long firstRespointTime;
                this.endTime = System.currentTimeMillis();
                // Every duration is measured from startTime. With start 1000, response 1300, page
                // start 1400, landing 2500 and end 2600, the record holds 300, 1500, 1600 and 400.
                // A missing response gives 0 rather than a negative value.
                if (this.resourceResponseTime != 0) {
                    firstRespointTime = this.resourceResponseTime - this.startTime;
                } else {
                    firstRespointTime = 0;
                }
                StatisticsManager.getInstance().sendRecord(new PageLoadRecord(this, url, firstRespointTime, this.landingTime - this.startTime, this.endTime - this.startTime, this.contentReadyTime - this.startTime, this.httpCode));
            }
            // Cleared after every report on the current web view, whether or not a record was
            // sent, so the next page starts from zero. jumpUrl stays until the next request resets
            // it.
            this.startTime = 0;
            this.resourceResponseTime = 0;
            this.landingTime = 0;
            this.endTime = 0;
            this.contentReadyTime = 0;
            this.pageStartTime = 0;
            this.httpCode = 0;
            this.isTranscoding = false;
            return;
        }
        return;
    }
}
