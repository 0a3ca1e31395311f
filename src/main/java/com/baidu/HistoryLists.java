package com.baidu;

import com.baidu.browser.sailor.webkit.BdWebHistoryItem;

import java.util.ArrayList;
import java.util.List;

/** Joins the history lists of several web views into one. */
public final class HistoryLists {

    private HistoryLists() {
    }

    /**
     * Puts the items of all lists one after another. The current item is the current item of the
     * list at listIndex; a null list counts as empty.
     */
    public static HistoryList merge(HistoryList[] lists, int listIndex) {
        final List<BdWebHistoryItem> items = new ArrayList<BdWebHistoryItem>();
        int current = -1;
        for (int i = 0; i < lists.length; ++i) {
            HistoryList list = lists[i];
            if (list == null) {
                continue;
            }
            if (i == listIndex && list.getCurrentIndex() >= 0) {
                current = items.size() + list.getCurrentIndex();
            }
            for (int j = 0; j < list.getSize(); ++j) {
                items.add(list.getItemAt(j));
            }
        }
        final int currentIndex = current;
        return new HistoryList() {
            @Override
            public int getCurrentIndex() {
                return currentIndex;
            }

            @Override
            public BdWebHistoryItem getItemAt(int index) {
                return index >= 0 && index < items.size() ? items.get(index) : null;
            }

            @Override
            public int getSize() {
                return items.size();
            }

            @Override
            public BdWebHistoryItem getCurrentItem() {
                return getItemAt(currentIndex);
            }
        };
    }
}
