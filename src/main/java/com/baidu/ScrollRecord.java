/*
 * Snapshot of a page's scroll statistics from PageViewTracker, rendered as JSON and given a
 * category by page type.
 */
package com.baidu;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.statistics.StatisticsManager.PageType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScrollRecord implements StatRecord {
    final int contentHeight;
    final PageViewTracker owner;
    final PageType pageType;
    /**
     * The same list object of "(delta,elapsedMs)" strings that PageViewTracker built, held by
     * reference.
     */
    final ArrayList scrollDetails;
    final int scrollDown;
    final int scrollUp;
    final String url;

    ScrollRecord(PageViewTracker owner, PageType pageType, String url, int height, int scrollUp, int scrollDown, ArrayList scrollDetails) {
        this.owner = owner;
        this.pageType = pageType;
        this.url = url;
        this.contentHeight = height;
        this.scrollUp = scrollUp;
        this.scrollDown = scrollDown;
        this.scrollDetails = scrollDetails;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getContent() {
        // For example, height 3000, up 400, down 100 and details ["(60,1500)"] give
        // {"content_height":3000,"scroll_up":400,"scroll_down":100,"scroll_details":["(60,1500)"]}.
        // A JSONException is logged and the partial object returned.
        JSONObject pageObj = new JSONObject();
        try {
            pageObj.put("content_height", this.contentHeight);
            pageObj.put("scroll_up", this.scrollUp);
            pageObj.put("scroll_down", this.scrollDown);
            pageObj.put("scroll_details", new JSONArray(this.scrollDetails));
        } catch (JSONException e) {
            BdLog.printStackTrace(e);
        }
        return pageObj.toString();
    }

    @Override
    public int getCategory() {
        // Landing and feed pages map to separate category codes, and any other type returns -1.
        if (this.pageType == PageType.LANDING_PAGE) {
            return MessageCodes.CODE_8194;
        }
        if (this.pageType == PageType.FEED_PAGE) {
            return MessageCodes.CODE_8196;
        }
        return -1;
    }
}
