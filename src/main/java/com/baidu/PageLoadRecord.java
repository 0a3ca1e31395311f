/*
 * Holds one page-load timing sample from PageLoadTracker and renders it as a JSON object through
 * the StatRecord methods.
 */
package com.baidu;

import com.baidu.browser.core.util.BdLog;

import org.json.JSONException;
import org.json.JSONObject;

class PageLoadRecord implements StatRecord {
    final long clickLpStart;
    final long httpCode;
    final PageLoadTracker owner;
    /**
     * t1, t2, t3 and clickLpStart are millisecond offsets from the load's start time, as computed
     * in PageLoadTracker.reportPageLoad.
     */
    final long t1;
    final long t2;
    final long t3;
    final String url;

    PageLoadRecord(PageLoadTracker owner, String url, long t1, long t2, long t3, long clickLpStart, long httpCode) {
        this.owner = owner;
        this.url = url;
        this.t1 = t1;
        this.t2 = t2;
        this.t3 = t3;
        this.clickLpStart = clickLpStart;
        this.httpCode = httpCode;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getContent() {
        // Produces the keys T1, T2, T3, click_lpstart and tc_httpcode; for example t1=200 and
        // httpCode=200 give {"T1":200,...,"tc_httpcode":200}. On a JSONException the trace is
        // logged and the keys added so far are still returned.
        JSONObject pageObj = new JSONObject();
        try {
            pageObj.put("T1", this.t1);
            pageObj.put("T2", this.t2);
            pageObj.put("T3", this.t3);
            pageObj.put("click_lpstart", this.clickLpStart);
            pageObj.put("tc_httpcode", this.httpCode);
        } catch (JSONException e) {
            BdLog.printStackTrace(e);
        }
        return pageObj.toString();
    }

    @Override
    public int getCategory() {
        return MessageCodes.CODE_4097;
    }
}
