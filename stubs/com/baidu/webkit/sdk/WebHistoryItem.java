// Stand-in for the web kernel SDK (not available), backed by android.webkit: one page of the back/forward history (from
// android.webkit.WebHistoryItem), with data a client may attach to it.
package com.baidu.webkit.sdk;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class WebHistoryItem {
    private final String url;
    private final String originalUrl;
    private final String title;
    private final Bitmap favicon;
    private final Map<Integer, Object> userData = new HashMap<>();

    public WebHistoryItem(String url, String originalUrl, String title, Bitmap favicon) {
        this.url = url;
        this.originalUrl = originalUrl;
        this.title = title;
        this.favicon = favicon;
    }

    public String getUrl() {
        return url;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getFavicon() {
        return favicon;
    }

    public Object getUserData(int key) {
        return userData.get(key);
    }

    public void setUserData(int key, Object value) {
        userData.put(key, value);
    }
}
