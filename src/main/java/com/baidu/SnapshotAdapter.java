/*
 * Backs a pager with the snapshot views held by a PageList. The page count and each page come from
 * the list, and instantiateItem hands back the view itself as the page key.
 */
package com.baidu;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Shows the snapshot pages of the back/forward pager, one page per snapshot view. */
public class SnapshotAdapter extends PagerAdapter {
    private final PageList pages;

    public SnapshotAdapter(PageList pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SnapshotView page = pages.getPage(position);
        // A view can have only one parent, so a page still attached to an earlier container is
        // detached before it is added again.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matching by identity works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
