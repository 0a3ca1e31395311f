// Stand-in for the browser SDK (not available): the history of a browser view's current page, as
// BdWebHistoryItem entries.
package com.baidu.browser.sailor;

import com.baidu.HistoryList;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;
import com.baidu.webkit.sdk.WebBackForwardList;
import com.baidu.webkit.sdk.WebHistoryItem;

public class BdSailorWebBackForwardList {
    private final HistoryList owner;
    private final WebBackForwardList list;

    public BdSailorWebBackForwardList(HistoryList owner, WebBackForwardList list) {
        this.owner = owner;
        this.list = list;
    }

    public int getCurrentIndex() {
        return list.getCurrentIndex();
    }

    public int getSize() {
        return list.getSize();
    }

    public BdWebHistoryItem getCurrentItem() {
        return getItemAtIndex(list.getCurrentIndex());
    }

    public BdWebHistoryItem getItemAtIndex(int index) {
        WebHistoryItem item = list.getItemAtIndex(index);
        return item == null ? null : new BdWebHistoryItem(owner, item);
    }
}
