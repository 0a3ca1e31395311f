package com.baidu.input.layout.widget.tabactionbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.TabAction;
import com.baidu.TabPageManager;
import com.baidu.TabPager;
import com.baidu.TabPagerArgs;
import com.baidu.input.layout.widget.animtabhost.AnimTabHost;

import java.util.ArrayList;

/**
 * The bottom bar of the home screen: one item per home tab. Selecting an item reports its
 * position to the listener, and the tab's content (built from the tab's TabPagerArgs) is put into
 * the parent the home screen hands to updateContentView.
 */
public class TabActionBar extends LinearLayout {
    public interface ActionBarChangedListener {
        void onActionBarChanged(int position);
    }

    private static final int COLOR_FOCUS = 0xFF2A7DE1;
    private static final int COLOR_NORMAL = 0xFF666666;

    /**
     * One item of the bar. clearFocus also drops its highlighted look.
     */
    public static class FocusItem extends TextView {
        private int iconRes;
        private int focusIconRes;

        public FocusItem(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(COLOR_NORMAL);
        }

        void setIcons(int iconRes, int focusIconRes) {
            this.iconRes = iconRes;
            this.focusIconRes = focusIconRes;
            setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }

        void markFocused() {
            setSelected(true);
            setTextColor(COLOR_FOCUS);
            setCompoundDrawablesWithIntrinsicBounds(0, focusIconRes != 0 ? focusIconRes : iconRes, 0, 0);
        }

        @Override
        public void clearFocus() {
            super.clearFocus();
            setSelected(false);
            setTextColor(COLOR_NORMAL);
            setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }

    private final ArrayList<FocusItem> items = new ArrayList<FocusItem>();
    private final ArrayList<TabAction> actions = new ArrayList<TabAction>();
    private final TabPager pager = new TabPager();
    private ActionBarChangedListener listener;
    private TabPageManager pageManager;
    private int focusIndex = -1;
    private int statusBarHeight;

    public TabActionBar(Context context) {
        this(context, null);
    }

    public TabActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setOnActionBarChangedListener(ActionBarChangedListener l) {
        listener = l;
    }

    /** The height of the status bar, kept for popups placed from the bar. */
    public void setStatusBarHeight(int height) {
        statusBarHeight = height;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setAppViewManager(TabPageManager manager) {
        pageManager = manager;
    }

    /**
     * Adds the item at position (the tab's slot). Its page is built at once with the sub tab
     * focus and the data the tab was opened with.
     */
    public void addTab(String label, final int position, int iconRes, int focusIconRes,
                       final TabAction action, int focus, Bundle data) {
        FocusItem item = new FocusItem(getContext());
        item.setText(label);
        item.setIcons(iconRes, focusIconRes);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFocusIndex(position);
            }
        });
        while (items.size() <= position) {
            items.add(null);
            actions.add(null);
        }
        items.set(position, item);
        actions.set(position, action);
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        TabPager.Page page = pager.getPage(position);
        TabPagerArgs args = action.createTabConfig(focus, data);
        if (args != null) {
            page.setContent(args.getViews(), args.getTitles());
            page.setCurrentItem(args.getPosition());
        }
        // From now on a move of the tab's pager (the home screen selecting a sub tab) reaches the tab.
        page.setOnItemChangedListener(new TabPager.Page.OnItemChangedListener() {
            @Override
            public void onItemChanged(int item) {
                action.onTabSelected(item);
            }
        });
    }

    public FocusItem getCurrentFocusItem() {
        return focusIndex >= 0 && focusIndex < items.size() ? items.get(focusIndex) : null;
    }

    public TabPager getViewManger() {
        return pager;
    }

    public TabAction getTabActionView(int position) {
        return position >= 0 && position < actions.size() ? actions.get(position) : null;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    /** Highlights the item and reports the position, also when it is already focused. */
    public void setFocusIndex(int position) {
        if (position < 0 || position >= items.size() || items.get(position) == null) {
            return;
        }
        FocusItem old = getCurrentFocusItem();
        if (old != null) {
            old.clearFocus();
        }
        focusIndex = position;
        items.get(position).markFocused();
        if (listener != null) {
            listener.onActionBarChanged(position);
        }
    }

    /**
     * Puts the content of the tab at position into parent: all sub tabs into an AnimTabHost, the
     * shown sub tab otherwise.
     */
    public void updateContentView(int position, ViewGroup parent) {
        if (parent == null || position < 0 || position >= actions.size()) {
            return;
        }
        TabPager.Page page = pager.getPage(position);
        if (parent instanceof AnimTabHost) {
            ((AnimTabHost) parent).setup(page.getTitles(), page.getViews(), page.getCurrentItem());
        } else {
            View view = page.getCurrentView();
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                parent.removeAllViews();
                parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        TabAction action = actions.get(position);
        if (action != null) {
            action.onTabSelected(page.getCurrentItem());
        }
    }

    /** The sub tab newTab of the focused tab was chosen in the host. */
    public void focusContentChildren(int newTab) {
        if (focusIndex < 0) {
            return;
        }
        // The page's listener tells the tab.
        pager.getPage(focusIndex).setCurrentItem(newTab);
    }

    public void release() {
        for (TabAction action : actions) {
            if (action != null) {
                action.release();
            }
        }
        actions.clear();
        items.clear();
        pager.release();
        removeAllViews();
        listener = null;
    }
}
