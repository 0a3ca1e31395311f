/*
 * Records how long the previous page was viewed, as measured by PageViewTracker, and serialises it
 * to JSON.
 */
package com.baidu;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.statistics.StatisticsManager.PageType;

import org.json.JSONException;
import org.json.JSONObject;

class ViewTimeRecord implements StatRecord {
    final PageViewTracker owner;
    final PageType pageType;
    final String url;
    /**
     * Milliseconds taken from PageViewTracker.pageViewTotalTime when the page's URL changed.
     */
    final long viewTime;

    ViewTimeRecord(PageViewTracker owner, PageType pageType, String url, long viewTime) {
        this.owner = owner;
        this.pageType = pageType;
        this.url = url;
        this.viewTime = viewTime;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getContent() {
        // For example, viewTime 4000 gives {"view_time":4000}. On a JSONException the trace is
        // logged and the empty object's string is returned.
        JSONObject pageObj = new JSONObject();
        try {
            pageObj.put("view_time", this.viewTime);
        } catch (JSONException e) {
            BdLog.printStackTrace(e);
        }
        return pageObj.toString();
    }

    @Override
    public int getCategory() {
        // Landing and feed pages get their own category codes, and any other type yields -1.
        if (this.pageType == PageType.LANDING_PAGE) {
            return MessageCodes.CODE_8193;
        }
        if (this.pageType == PageType.FEED_PAGE) {
            return MessageCodes.CODE_8195;
        }
        return -1;
    }
}
