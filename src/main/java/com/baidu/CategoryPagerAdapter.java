/*
 * For each page the ViewPager asks for, this builds a new ListView without dividers and hands it
 * to the optional binder with that position's category. When a page is destroyed, the binder can
 * release it before the view is removed. Because getItemPosition always answers POSITION_NONE,
 * each notifyDataSetChanged makes the pager drop and rebuild every page it holds.
 */
package com.baidu;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

/** One ListView page per lazy-corpus category; the binder fills and empties each page's list. */
public class CategoryPagerAdapter extends PagerAdapter {
    public interface ListBinder {
        void bindList(ListView listView, int pos, CateItem item);

        void unbindList(ListView listView, int pos, CateItem item);
    }

    private final List<CateItem> categories;
    private final LazyCorpusColors theme;
    private final View.OnClickListener clickListener;
    /**
     * Optional: without a binder, pages are empty lists.
     */
    private ListBinder binder;

    public CategoryPagerAdapter(List<CateItem> categories, LazyCorpusColors theme, View.OnClickListener clickListener) {
        this.categories = categories;
        this.theme = theme;
        this.clickListener = clickListener;
    }

    public void setListBinder(ListBinder binder) {
        this.binder = binder;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object instantiateItem returns is the ListView itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView listView = new ListView(container.getContext());
        listView.setDividerHeight(0);
        container.addView(listView);
        if (binder != null) {
            binder.bindList(listView, position, categories.get(position));
        }
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ListView listView = (ListView) object;
        // If the list has shrunk, a page whose position no longer exists is removed without
        // unbinding, so get never goes out of range.
        if (binder != null && position < getCount()) {
            binder.unbindList(listView, position, categories.get(position));
        }
        container.removeView(listView);
    }

    /** The first-use guide is not drawn on these pages; nothing to hide. */
    public void hideGuide() {
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
