// Stand-in for the browser SDK (not available): one page of a web view's history as the app sees
// it: the kernel item, the list it came from, data attached by key, and a snapshot picture.
package com.baidu.browser.sailor.webkit;

import android.graphics.Bitmap;
import android.graphics.Picture;

import com.baidu.HistoryList;
import com.baidu.webkit.sdk.WebHistoryItem;

public class BdWebHistoryItem {
    private final HistoryList owner;
    private final WebHistoryItem item;
    private Picture snapshot;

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

    /** The picture of the page taken when it was left; null until one is set. */
    public Picture getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(Picture snapshot) {
        this.snapshot = snapshot;
    }
}
