/*
 * Keeps a lazily filled map from position to Page. Each Page holds parallel arrays of views and
 * titles plus a current index, and reports index changes to one listener. Callers fetch a page
 * with getPage, fill it with setContent and move it with setCurrentItem.
 */
package com.baidu;

import android.util.SparseArray;
import android.view.View;

/**
 * The pages of the home tabs, one per action-bar position. A page holds the sub-tab views of
 * its tab and which of them is shown.
 */
public class TabPager {
    /**
     * Keyed by position. After release empties it, the next getPage builds fresh, empty pages,
     * while pages already handed out keep their content.
     */
    private final SparseArray<Page> pages = new SparseArray<Page>();

    public Page getPage(int position) {
        Page page = pages.get(position);
        if (page == null) {
            page = new Page();
            pages.put(position, page);
        }
        return page;
    }

    public void release() {
        pages.clear();
    }

    /**
     * Sub-tab views and titles of one home tab.
     */
    public static class Page {
        private View[] views = new View[0];
        private String[] titles = new String[0];
        private int currentItem;
        private OnItemChangedListener listener;

        public interface OnItemChangedListener {
            void onItemChanged(int item);
        }

        public void setContent(View[] views, String[] titles) {
            this.views = views == null ? new View[0] : views;
            this.titles = titles == null ? new String[0] : titles;
            // Keeps currentItem a valid index: with current item 3 and a new array of two views it
            // drops to 0, and the listener is not told.
            if (currentItem >= this.views.length) {
                currentItem = 0;
            }
        }

        public View[] getViews() {
            return views;
        }

        public String[] getTitles() {
            return titles;
        }

        public int getCount() {
            return views.length;
        }

        public int getCurrentItem() {
            return currentItem;
        }

        /** Out-of-range items are ignored. */
        public void setCurrentItem(int item) {
            // The guard keeps currentItem a valid index for getCurrentView. A valid item equal to
            // the current one still notifies the listener.
            if (item < 0 || item >= views.length) {
                return;
            }
            currentItem = item;
            if (listener != null) {
                listener.onItemChanged(item);
            }
        }

        public View getCurrentView() {
            return views.length == 0 ? null : views[currentItem];
        }

        public void setOnItemChangedListener(OnItemChangedListener l) {
            listener = l;
        }
    }
}
