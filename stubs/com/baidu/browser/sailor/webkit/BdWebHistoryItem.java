// Stand-in for the browser SDK (not available): one page of a web view's history as the app sees
// it: the kernel item, the list it came from, data attached by key, and a snapshot picture.
package com.baidu.browser.sailor.webkit;

import android.graphics.Bitmap;

import com.baidu.HistoryList;
import com.baidu.webkit.sdk.WebHistoryItem;

public class BdWebHistoryItem {
    private final HistoryList owner;
    private final WebHistoryItem item;
    private Bitmap snapshot;

    public BdWebHistoryItem(HistoryList owner, WebHistoryItem item) {
        this.owner = owner;
        this.item = item;
    }

    public HistoryList getOwner() {
        return owner;
    }

    public String getUrl() {
        return item.getUrl();
    }

    public String getOriginalUrl() {
        return item.getOriginalUrl();
    }

    public String getTitle() {
        return item.getTitle();
    }

    public Bitmap getFavicon() {
        return item.getFavicon();
    }

    public Object getUserData(int key) {
        return item.getUserData(key);
    }

    public void setUserData(int key, Object value) {
        item.setUserData(key, value);
    }

    /** Height of a title bar drawn over the page: none here. */
    public int getVisibleTitleHeight() {
        return 0;
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(Bitmap snapshot) {
        this.snapshot = snapshot;
    }
}
