/*
 * The constructor reads the shared per-tab flags, and createTabConfig builds one AdWebView per
 * enabled tab, so pager positions count only enabled tabs and getTabPosition maps a tab index to
 * its position. onTabSelected stores the pager position in mIndex, which currentView uses to route
 * key presses, pause and resume to the selected view; release drops the views until
 * createTabConfig runs again.
 */
package com.baidu;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.AbsSkinView;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dictionary (cell) page of the app home with four tabs: the cell store, hot cells, new cells
 * and the installed ones, each a page of the cell store site (R.array.vocabulary_tab_urls).
 * Which tabs show is kept under preference key 233 plus the tab index.
 */
public class VocabularyTabDefaults implements TabAction {
    /**
     * Shared by all instances and overwritten from preferences by each constructor.
     */
    public static boolean[] enabledTabs = {true, true, true, true};
    private final Context mContext;
    /**
     * Enabled tab indexes in ascending order, filled only by this constructor; a later instance
     * rewriting the shared array does not change it.
     */
    private final ArrayList<Integer> enabledIndexes = new ArrayList<>();
    private AbsSkinView<?>[] tabViews;
    private int mIndex;

    public VocabularyTabDefaults(Context context) {
        this.mContext = context;
        // With no preference store, each tab keeps the value already in the shared array: the
        // default, or whatever an earlier instance read.
        PreferenceStore store = PrefsHolder.preferences;
        for (int i = 0; i < enabledTabs.length; ++i) {
            if (store != null) {
                // The key is the string for 233 with the tab index appended, so tab 2 uses that
                // string plus "2"; the current shared value serves as the default.
                enabledTabs[i] = store.getBoolean(PreferenceKeys.getInstance().getKey(233) + i, enabledTabs[i]);
            }
            if (enabledTabs[i]) {
                enabledIndexes.add(i);
            }
        }
    }

    /** Titles of the four tabs, in tab order. */
    public static String[] getAssetMessage() {
        return AppContext.getApplication().getResources().getStringArray(R.array.vocabulary_tab_titles);
    }

    @Override
    public TabPagerArgs createTabConfig(int tabPosition, Bundle data) {
        String[] titles = getAssetMessage();
        String[] urls = mContext.getResources().getStringArray(R.array.vocabulary_tab_urls);
        List<String> labels = new ArrayList<>();
        List<AbsSkinView<?>> views = new ArrayList<>();
        for (int i = 0; i < enabledTabs.length; i++) {
            if (enabledTabs[i]) {
                // The view gets the tab index i, not its pager position; titles and urls are read
                // at i, so both arrays need an entry for every enabled index.
                AbsSkinView<?> view = new AdWebView(mContext, i, urls[i]);
                views.add(view);
                labels.add(titles[i]);
                // Only the requested tab's view receives onCreate with the data; the others are
                // not created here.
                if (i == tabPosition) {
                    view.onCreate(data);
                }
            }
        }
        tabViews = views.toArray(new AbsSkinView[views.size()]);
        // The pager opens at the position of tabPosition, or 0 when that tab is disabled.
        return TabPagerArgs.create(tabViews, labels.toArray(new String[labels.size()]), this,
                getTabPosition(tabPosition), data);
    }

    @Override
    public void onTabSelected(int position) {
        mIndex = position;
        // Before createTabConfig or after release there are no views, but mIndex is still recorded
        // for later.
        if (tabViews == null) {
            return;
        }
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] != null) {
                if (i == position) {
                    tabViews[i].onSelected();
                } else {
                    tabViews[i].onUnselected();
                }
            }
        }
    }

    @Override
    public void release() {
        if (tabViews != null) {
            for (AbsSkinView<?> view : tabViews) {
                if (view != null) {
                    view.release();
                }
            }
        }
        tabViews = null;
    }

    private AbsSkinView<?> currentView() {
        // mIndex is a pager position and indexes tabViews directly; an out-of-range value gives
        // null, and callers then do nothing.
        return tabViews != null && mIndex < tabViews.length ? tabViews[mIndex] : null;
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        AbsSkinView<?> view = currentView();
        return view != null && view.onKeyDown(key, event);
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent event) {
        return false;
    }

    @Override
    public void pause() {
        AbsSkinView<?> view = currentView();
        if (view != null) {
            view.onPause();
        }
    }

    @Override
    public void resume() {
        AbsSkinView<?> view = currentView();
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    public String getLabel() {
        return mContext.getString(R.string.app_tabaction_ciku_label);
    }

    @Override
    public String getDescription() {
        return mContext.getString(R.string.app_tabaction_ciku_description);
    }

    @Override
    public int getDefaultTab(int tab) {
        // A tab that is in range and enabled is kept; otherwise the first enabled index, or 0 when
        // none is. With flags {false, true, true, true}, tab 0 gives 1.
        if (tab >= 0 && tab < enabledTabs.length && enabledTabs[tab]) {
            return tab;
        }
        return enabledIndexes.isEmpty() ? 0 : enabledIndexes.get(0);
    }

    @Override
    public int getEnabledCount() {
        return enabledIndexes.size();
    }

    @Override
    public int getIconRes() {
        return R.drawable.app_tabaction_icon_2;
    }

    @Override
    public int getFocusIconRes() {
        return R.drawable.app_tabaction_focusicon_2;
    }

    @Override
    public int getBannerRes() {
        return R.drawable.app_tabaction_banner_logo_2;
    }

    @Override
    public int getTabPosition(int index) {
        // With tab 0 disabled, enabledIndexes is [1, 2, 3], so index 2 maps to position 1 and
        // index 0, being absent, maps to 0.
        int position = enabledIndexes.indexOf(index);
        return position < 0 ? 0 : position;
    }

    @Override
    public boolean isVisible() {
        return true;
    }
}
