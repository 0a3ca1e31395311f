/*
 * Tracks, for landing pages in the current web view, how long the page is viewed, how it is
 * scrolled and which app schemas it invokes, and reports these when the page URL changes.
 * onPageUrlChanged first flushes any records gathered for the previous URL, then classifies the
 * new page. onPageStarted starts timing and scroll tracking only when that classification marked a
 * landing page. The pause and resume methods keep time out of the total while timing is paused,
 * onScroll feeds scroll offsets, and recordSchemaInvoke buffers schema calls. All state sits in
 * one shared instance, so every call site works on the same page.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.platform.statistics.StatisticsManager;
import com.baidu.browser.sailor.platform.statistics.StatisticsManager.PageType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class PageViewTracker {
    private static final String TAG = StatisticsManager.class.getSimpleName();
    private static PageViewTracker instance;
    /**
     * Matches the capacity hint of the scroll list; recordScroll wraps its insert position before
     * reaching this value.
     */
    private final int MAX_SCROLL_RECORDS = 20;
    private int contentHeight;
    private boolean hasPendingSchema;
    private boolean isFeedPage;
    private boolean isLandingPage;
    private boolean isPageViewTiming;
    private boolean isPageViewPaused;
    private boolean isScrolling;
    private long pageViewStartTime;
    private long pageViewTotalTime;
    private String pendingUrl;
    private String currentUrl;
    private PageType pageType;
    private int recordIndex;
    private ArrayList<JSONObject> schemaList;
    private int scrollDelta;
    private ArrayList<String> scrollDetails;
    private int scrollDownTotal;
    private long scrollStartTime;
    private int scrollUpTotal;

    private PageViewTracker() {
    }

    private void startPageViewTimer() {
        // Resetting the total here means each landing page is timed from zero.
        this.pageViewTotalTime = 0;
        this.pageViewStartTime = System.currentTimeMillis();
        this.isPageViewTiming = true;
        this.isPageViewPaused = false;
        BdLog.d(TAG, "startPageViewTimer");
    }

    public void pauseViewTimer() {
        // Does nothing unless timing is active and not already paused, so repeated pauses add the
        // elapsed span only once.
        if (this.isPageViewTiming && !this.isPageViewPaused) {
            accumulatePageViewTime();
            this.isPageViewPaused = true;
        }
    }

    public void resumeViewTimer() {
        // Needs active timing. The new start time leaves the paused gap out of the total.
        if (this.isPageViewTiming) {
            markPageViewStart();
            this.isPageViewPaused = false;
        }
    }

    /**
     * Adds the time since the last start or resume to the total.
     */
    private void accumulatePageViewTime() {
        this.pageViewTotalTime += System.currentTimeMillis() - this.pageViewStartTime;
    }

    private void recordScroll(int delta, long time) {
        if (this.scrollDetails != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("(").append(String.valueOf(delta)).append(",").append(String.valueOf(time)).append(")");
            // The insert position cycles through 0 to 18: after an insert at 18 the index is 19,
            // which wraps it to 0 for the next record.
            if (this.recordIndex >= MAX_SCROLL_RECORDS - 1) {
                this.recordIndex = 0;
            }
            // Each entry reads "(delta,ms)", e.g. "(55,1200)" for a net offset change of 55, 1200
            // ms after scroll tracking began.
            this.scrollDetails.add(this.recordIndex, sb.toString());
            this.recordIndex++;
        }
    }

    private void markPageViewStart() {
        this.pageViewStartTime = System.currentTimeMillis();
    }

    private void finishPageViewTimer() {
        // Adds the span since the last start or resume to the stored total, unless paused, then
        // stops timing.
        if (!this.isPageViewPaused) {
            // With start at 0, pause at 4000, resume at 10000 and finish at 13000, the total is
            // 4000 + 3000 = 7000.
            this.pageViewTotalTime += System.currentTimeMillis() - this.pageViewStartTime;
        }
        this.isPageViewTiming = false;
        BdLog.d(TAG, "finishPageViewTimer, mPageViewTotalTime: " + this.pageViewTotalTime);
    }

    private void stopScrollTracking() {
        this.isScrolling = false;
    }

    private void startScrollTracking() {
        BdSailorWebView webView = BdSailor.getInstance().getCurSailorWebView();
        // Without a current web view and its inner view, nothing is reset and isScrolling keeps
        // its previous value.
        if (webView != null && webView.getCurrentWebView() != null) {
            // Content height is captured once, at the start, and sent unchanged in the scroll
            // record.
            this.contentHeight = webView.getCurrentWebView().getContentHeight();
            this.scrollUpTotal = 0;
            this.scrollDownTotal = 0;
            this.scrollDetails = new ArrayList(20);
            this.recordIndex = 0;
            this.scrollDelta = 0;
            this.scrollStartTime = System.currentTimeMillis();
            this.isScrolling = true;
        }
    }

    public static synchronized PageViewTracker getInstance() {
        PageViewTracker pageViewTracker;
        synchronized (PageViewTracker.class) {
            if (instance == null) {
                instance = new PageViewTracker();
            }
            pageViewTracker = instance;
        }
        return pageViewTracker;
    }

    public void onScroll(int l, int t, int oldl, int oldt) {
        if (this.isScrolling) {
            // A growing vertical offset adds to scrollUpTotal, and a shrinking or unchanged one
            // adds to scrollDownTotal, so both totals stay non-negative.
            if (t > oldt) {
                this.scrollUpTotal += t - oldt;
            } else {
                this.scrollDownTotal += oldt - t;
            }
            // The signed net change is recorded once it reaches 50 in either direction. For
            // example, +30 then +25 gives one record of 55, and the change resets to 0.
            this.scrollDelta += t - oldt;
            if (Math.abs(this.scrollDelta) >= 50) {
                recordScroll(this.scrollDelta, System.currentTimeMillis() - this.scrollStartTime);
                this.scrollDelta = 0;
            }
        }
    }

    public void onPageUrlChanged(BdSailorWebView webView, String url) {
        // currentUrl is non-null only for a landing or feed page, so other pages flush nothing.
        // Each flag is cleared as its record is sent, so a repeated call with the same currentUrl
        // sends nothing again.
        if (this.currentUrl != null) {
            String previousUrl = this.currentUrl.toString();
            PageType previousPageType = this.pageType;
            if (this.hasPendingSchema) {
                this.hasPendingSchema = false;
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (this.schemaList != null) {
                        int i = 0;
                        Iterator iterator = this.schemaList.iterator();
                        while (iterator.hasNext()) {
                            // Keys are list positions, and values are each schema object's JSON
                            // text, e.g. {"0":"{...}","1":"{...}"}.
                            jsonObject.put(String.valueOf(i), ((JSONObject) iterator.next()).toString());
                            i++;
                        }
                    }
                    this.schemaList = null;
                    StatisticsManager.getInstance().sendRecord(new PageSchemaRecord(this, previousUrl, jsonObject.toString()));
                } catch (Exception e) {
                    BdLog.printStackTrace(e);
                }
            }
            if (this.isPageViewTiming) {
                finishPageViewTimer();
                // Read after finishPageViewTimer, so it includes the span since the last start or
                // resume.
                long viewTime = this.pageViewTotalTime;
                BdLog.d(TAG, "send record data for page view time");
                StatisticsManager.getInstance().sendRecord(new ViewTimeRecord(this, previousPageType, previousUrl, viewTime));
            }
            if (this.isScrolling) {
                stopScrollTracking();
                int scrollUp = this.scrollUpTotal;
                int scrollDown = this.scrollDownTotal;
                ArrayList scrollRecords = this.scrollDetails;
                int height = this.contentHeight;
                StatisticsManager.getInstance().sendRecord(new ScrollRecord(this, previousPageType, previousUrl, height, scrollUp, scrollDown, scrollRecords));
            }
            if (this.pendingUrl != null) {
                String referrer = this.pendingUrl.toString();
                StatisticsManager.getInstance().sendRecord(new PageExtraRecord(this, previousUrl, referrer));
                this.pendingUrl = null;
            }
        }
        BdSailorWebView sailorWebView = BdSailor.getInstance().getCurSailorWebView();
        // The new page is classified only for a non-empty URL on the current web view; otherwise
        // currentUrl keeps the previous page.
        if (sailorWebView != null && !TextUtils.isEmpty(url) && webView == sailorWebView) {
            this.pageType = StatisticsManager.getInstance().getPageType(sailorWebView);
            switch (this.pageType) {
                case LANDING_PAGE:
                    this.isFeedPage = false;
                    this.isLandingPage = true;
                    this.currentUrl = url;
                    break;
                case FEED_PAGE:
                    this.isLandingPage = false;
                    this.isFeedPage = true;
                    this.currentUrl = url;
                    break;
                // Other page types clear currentUrl, so the next URL change has no previous page
                // to flush.
                default:
                    this.isLandingPage = false;
                    this.isFeedPage = false;
                    this.currentUrl = null;
                    break;
            }
            BdLog.d(TAG, "Current Page Type " + this.pageType);
        }
    }

    public void onPageStarted(BdSailorWebView webView, String url) {
        // isLandingPage comes from the last onPageUrlChanged, so that call must come first for
        // timing and scroll tracking to start.
        if (webView == BdSailor.getInstance().getCurSailorWebView() && this.isLandingPage) {
            startPageViewTimer();
            startScrollTracking();
        }
    }

    public void recordSchemaInvoke(String schema, boolean success, boolean isShowWindow) {
        // Schemas are buffered only on a landing page. The next onPageUrlChanged that finds a
        // current URL sends the buffered list and drops it.
        if (!TextUtils.isEmpty(schema) && this.isLandingPage) {
            this.hasPendingSchema = true;
            if (this.schemaList == null) {
                this.schemaList = new ArrayList();
            }
            try {
                JSONObject json = new JSONObject();
                json.put("schema", schema);
                json.put("invoke", success);
                json.put("appfind", isShowWindow);
                json.put("timestamp", System.currentTimeMillis());
                this.schemaList.add(json);
            } catch (Exception e) {
                BdLog.printStackTrace(e);
            }
        }
    }
}
