/*
 * Collects information about videos played in the current web view and sends it as one record when
 * the page URL changes. onZeusVideoInfo dispatches on the event name. "has-video" adds a JSON
 * entry per video; "duration", "played-time" and "error" update the entries whose "source-url"
 * matches; "set-delegate" stores the delegate. onPageUrlChanged asks that delegate for a
 * played-time update, sends the collected entries with the stored page type and URL, and clears
 * them for the next page. All state sits in one shared instance.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.platform.statistics.StatisticsManager;
import com.baidu.browser.sailor.platform.statistics.StatisticsManager.PageType;
import com.baidu.webkit.sdk.WebViewClient;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoInfoTracker {
    private static VideoInfoTracker instance;
    /**
     * Kept across page changes; until it is set, onPageUrlChanged sends no video record.
     */
    private WebViewClient.ZeusVideoInfoDelegate videoDelegate;
    private PageType pageType;
    private String pageUrl;
    private ArrayList<JSONObject> videoInfoList;

    private VideoInfoTracker() {
    }

    public static synchronized VideoInfoTracker getInstance() {
        VideoInfoTracker videoInfoTracker;
        synchronized (VideoInfoTracker.class) {
            if (instance == null) {
                instance = new VideoInfoTracker();
            }
            videoInfoTracker = instance;
        }
        return videoInfoTracker;
    }

    public void onPageUrlChanged(BdSailorWebView webView, String url) {
        // All three must be set: a page URL and an entry list from earlier events, plus a
        // delegate.
        if (!(this.pageUrl == null || this.videoInfoList == null || this.videoDelegate == null)) {
            this.videoDelegate.notifyUpdateVideoInfo("played-time");
            String pageReferrer = this.pageUrl.toString();
            try {
                JSONObject jsonObject = new JSONObject();
                for (JSONObject video : this.videoInfoList) {
                    // Keys are positions in the list, and values are the entry objects themselves,
                    // e.g. {"0":{"source-url":...},"1":{...}}.
                    jsonObject.put(String.valueOf(this.videoInfoList.indexOf(video)), video);
                }
                String videoInfoStr = jsonObject.toString();
                PageType pageType = this.pageType;
                StatisticsManager.getInstance().sendRecord(new VideoRecord(this, pageType, pageReferrer, videoInfoStr));
            } catch (Exception e) {
                BdLog.printStackTrace(e);
            }
            this.pageUrl = null;
            this.videoInfoList = null;
        }
        BdSailorWebView sailorWebView = BdSailor.getInstance().getCurSailorWebView();
        if (sailorWebView != null && !TextUtils.isEmpty(url) && webView == sailorWebView) {
            this.pageType = StatisticsManager.getInstance().getPageType(sailorWebView);
            // Page type updates only for a non-empty URL on the current web view. Collected state
            // is also cleared above once it has been sent.
            this.pageUrl = null;
            this.videoInfoList = null;
        }
    }

    public void onZeusVideoInfo(BdSailorWebView webView, String pageUrl, String what, Object extra) {
        if (webView != BdSailor.getInstance().getCurSailorWebView()) {
            return;
        }
        BdLog.d("dev_user01", "onZeusVideoInfo, pagaurl: " + pageUrl + " what: " + what + " extra: " + extra);
        // The page URL is stored for every event from the current web view, even one with an
        // unknown event name.
        this.pageUrl = pageUrl;
        String videoUrl;
        String duration;
        String viewTimeStr;
        String totalTimeStr;
        int i;
        Exception error;
        // A failing case breaks out of the switch to the stack trace print at the end; every other
        // path returns.
        switch (what) {
            case "has-video":
                if (this.videoInfoList == null) {
                    this.videoInfoList = new ArrayList();
                }
                try {
                    if (extra instanceof String) {
                        // Only String extras are parsed. Invalid JSON reaches the catch, and no
                        // entry is added.
                        this.videoInfoList.add(new JSONObject((String) extra));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    error = e;
                    break;
                }
            case "duration":
                if (!(extra instanceof String)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) extra);
                    videoUrl = json.getString("source-url");
                    duration = json.getString("duration");
                    // The update events need a list created by an earlier has-video event. With a
                    // null list the loop throws, and the exception is caught and printed.
                    for (JSONObject video : this.videoInfoList) {
                        if (TextUtils.equals(video.optString("source-url"), videoUrl)) {
                            if (video.has("duration")) {
                                video.remove("duration");
                            }
                            video.put("duration", duration);
                        }
                    }
                    return;
                } catch (Exception e) {
                    error = e;
                    break;
                }
            case "played-time":
                if (!(extra instanceof String)) {
                    return;
                }
                try {
                    JSONObject form = new JSONObject((String) extra);
                    videoUrl = form.optString("source-url");
                    duration = form.optString("played-time");
                    for (JSONObject item : this.videoInfoList) {
                        // An entry lacking source-url reads as empty and the update continues
                        // for the remaining entries.
                        if (TextUtils.equals(item.optString("source-url"), videoUrl)) {
                            int viewTime = 0;
                            if (!TextUtils.isEmpty(item.optString("played-time"))) {
                                viewTimeStr = item.optString("played-time");
                                item.remove("played-time");
                                // Played time adds up: a stored "12" and an incoming "5" give
                                // "17". A missing or empty value counts as 0.
                                viewTime = 0 + Integer.valueOf(viewTimeStr).intValue();
                            }
                            // A value that is not an integer throws NumberFormatException, which
                            // ends the loop and is printed below.
                            if (!TextUtils.isEmpty(duration)) {
                                totalTimeStr = duration;
                                viewTime += Integer.valueOf(totalTimeStr).intValue();
                            }
                            item.put("played-time", String.valueOf(viewTime));
                        }
                    }
                    return;
                } catch (Exception e) {
                    error = e;
                    break;
                }
            case "error":
                if (!(extra instanceof String)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) extra);
                    videoUrl = json.optString("source-url");
                    duration = json.optString("error-type");
                    // Errors without an error-type are ignored. With one, every matching entry
                    // gets it, and if none matches, the whole event object is appended as a new
                    // entry.
                    if (!TextUtils.isEmpty(duration)) {
                        i = 0;
                        for (JSONObject video : this.videoInfoList) {
                            if (TextUtils.equals(video.optString("source-url"), videoUrl)) {
                                video.put("error-type", duration);
                                i = 1;
                            }
                        }
                        if (!(i != 0 || this.videoInfoList == null)) {
                            this.videoInfoList.add(json);
                        }
                    }
                    return;
                } catch (Exception e) {
                    error = e;
                    break;
                }
            case "set-delegate":
                // Any other extra type leaves the previous delegate in place.
                if (extra instanceof WebViewClient.ZeusVideoInfoDelegate) {
                    this.videoDelegate = (WebViewClient.ZeusVideoInfoDelegate) extra;
                }
                return;
            default:
                return;
        }
        BdLog.printStackTrace(error);
    }
}
