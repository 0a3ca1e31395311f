package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * Packages recommended in the emoji panel, per tab (0 emoji, 1 symbols, 2 stickers, 3 AR), shown
 * after the installed categories until they expire.
 */
public class EmojiRecommendStore {

    /** What the server tells of a recommendation; type 1 items are logged when shown. */
    public static class RecommendInfo {
        public int type;
        public int statType;
        public int statName;
        public int statValue;
        public String uid;
    }

    /** One recommended package. */
    public static class RecommendItem {
        public RecommendInfo info;
        public boolean expired;
    }

    private static final int TABS = 4;

    private final List<List<RecommendItem>> items = new ArrayList<>();

    public EmojiRecommendStore() {
        for (int i = 0; i < TABS; i++) {
            items.add(new ArrayList<RecommendItem>());
        }
    }

    public synchronized void add(int tab, RecommendItem item) {
        if (tab >= 0 && tab < TABS && item != null) {
            items.get(tab).add(item);
        }
    }

    public synchronized boolean hasAny() {
        for (List<RecommendItem> list : items) {
            if (!list.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean hasItemsOfType(int tab) {
        return tab >= 0 && tab < TABS && !items.get(tab).isEmpty();
    }

    public synchronized List<RecommendItem> getItems(int tab) {
        return tab >= 0 && tab < TABS ? items.get(tab) : new ArrayList<RecommendItem>();
    }

    /** The user saw it: it is not offered again. */
    public synchronized void markExpired(int tab, int index) {
        if (tab >= 0 && tab < TABS && index >= 0 && index < items.get(tab).size()) {
            items.get(tab).remove(index).expired = true;
        }
    }

    public synchronized void clear() {
        for (List<RecommendItem> list : items) {
            list.clear();
        }
    }
}
