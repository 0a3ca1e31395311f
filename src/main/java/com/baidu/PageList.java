/*
 * Keeps an ordered list of snapshot pages. It supports inserting a page at an index, looking up a
 * page by index, and releasing the snapshots of every page when one page is selected.
 */
package com.baidu;

import java.util.LinkedList;
import java.util.List;

public class PageList {
    
    private List<SnapshotView> pages = new LinkedList<SnapshotView>();
    
    public PageList() {
        
    }
    
    public boolean addPage(SnapshotView aPage, int aIndex) {
        if (aPage == null) {
            return false;
        }
        boolean added = false;
        try {
            // Valid indexes run from 0 to size. With 3 pages, index 3 appends, while index 4
            // throws and the method returns false.
            pages.add(aIndex, aPage);
            added = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return added;
    }
    
    public void selectPage(int aIndex) {
        if (pages != null) {
            int count = pages.size();
            for (int i = 0; i < count; i++) {
                // Every page drops its bitmap reference, but only the pages other than aIndex have
                // their bitmap recycled.
                pages.get(i).releaseSnapshot(aIndex != i);
            }
        }
    }
    
    public SnapshotView getPage(int aIndex) {
        // An out-of-range index returns null instead of throwing.
        if (aIndex < 0 || aIndex >= getPageCount()) {
            return null;
        }
        return pages.get(aIndex);
    }
    
    public int getPageCount() {
        return pages.size();
    }
}
