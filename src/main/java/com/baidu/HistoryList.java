package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebHistoryItem;

/**
 * The back/forward history of a web view as the browser code reads it: a list of items with one
 * current position.
 */
public interface HistoryList {
    int getCurrentIndex();

    BdWebHistoryItem getItemAt(int index);

    int getSize();

    BdWebHistoryItem getCurrentItem();
}
