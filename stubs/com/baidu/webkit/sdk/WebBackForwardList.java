// Stand-in for the web kernel SDK (not available), backed by android.webkit: the back/forward history of a web view (a copy
// of android.webkit.WebBackForwardList).
package com.baidu.webkit.sdk;

import java.util.ArrayList;
import java.util.List;

public class WebBackForwardList {
    private final List<WebHistoryItem> items = new ArrayList<>();
    private final int currentIndex;

    public WebBackForwardList(List<WebHistoryItem> items, int currentIndex) {
        this.items.addAll(items);
        this.currentIndex = currentIndex;
    }

    static WebBackForwardList from(android.webkit.WebBackForwardList list) {
        List<WebHistoryItem> items = new ArrayList<>();
        if (list == null) {
            return new WebBackForwardList(items, -1);
        }
        for (int i = 0; i < list.getSize(); i++) {
            android.webkit.WebHistoryItem it = list.getItemAtIndex(i);
            items.add(new WebHistoryItem(it.getUrl(), it.getOriginalUrl(), it.getTitle(), it.getFavicon()));
        }
        return new WebBackForwardList(items, list.getCurrentIndex());
    }

    public WebHistoryItem getCurrentItem() {
        return getItemAtIndex(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public WebHistoryItem getItemAtIndex(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int getSize() {
        return items.size();
    }
}
