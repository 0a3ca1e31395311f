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
 * The emoji tab of the app's home screen, with two pages: 0 the emoji store, 1 the user's own
 * emoji packs (both web pages, ResourceStrings.uris[11] and [12]). Pages can be switched off in
 * the preferences (key 234 plus the page index).
 */
public class EmojiTabDefaults implements TabAction {
    /** Which pages are on; shared by all instances and read again by each constructor. */
    public static boolean[] enabledTabs = {true, true};


    private final Context mContext;
    private final ArrayList<Integer> enabledIndexes = new ArrayList<Integer>();
    private AbsSkinView<?>[] tabViews;
    private int mIndex;
    private int detailIndex = -1;

    public EmojiTabDefaults(Context context) {
        this.mContext = context;
        ResourceStrings.initResources(context, true);
        PreferenceStore store = PrefsHolder.preferences;
        for (int i = 0; i < enabledTabs.length; i++) {
            if (store != null) {
                enabledTabs[i] = store.getBoolean(PreferenceKeys.getInstance().getKey(234) + i, enabledTabs[i]);
            }
            if (enabledTabs[i]) {
                enabledIndexes.add(i);
            }
        }
    }

    /**
     * The tab of EmojiPkgManager.pkgIds that a sort page of the kind edits: 0 the sticker
     * packages (tab 2), 1 the symbol packages (tab 1).
     */
    public static int tabKey(int type) {
        return type == 1 ? 1 : 2;
    }

    /** The detail item to open on the store page (-1 none). */
    public void setDetailIndex(int index) {
        this.detailIndex = index;
    }

    public int getDetailIndex() {
        return detailIndex;
    }

    private static AbsSkinView<?> createTabView(Context context, int index) {
        String url = ResourceStrings.uris == null ? null : ResourceStrings.uris[index == 0 ? 11 : 12];
        return new AdWebView(context, index, url);
    }

    @Override
    public TabPagerArgs createTabConfig(int tabPosition, Bundle data) {
        List<String> labels = new ArrayList<String>();
        List<AbsSkinView<?>> views = new ArrayList<AbsSkinView<?>>();
        for (int i = 0; i < enabledTabs.length; i++) {
            if (enabledTabs[i]) {
                AbsSkinView<?> view = createTabView(mContext, i);
                views.add(view);
                labels.add(view.getLabel());
                if (i == tabPosition) {
                    view.onCreate(data);
                }
            }
        }
        tabViews = views.toArray(new AbsSkinView[views.size()]);
        return TabPagerArgs.create(tabViews, labels.toArray(new String[labels.size()]), this,
                getTabPosition(tabPosition), data);
    }

    @Override
    public void onTabSelected(int position) {
        mIndex = position;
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

    private AbsSkinView<?> current() {
        return tabViews != null && mIndex >= 0 && mIndex < tabViews.length ? tabViews[mIndex] : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AbsSkinView<?> view = current();
        return view != null && view.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void pause() {
        AbsSkinView<?> view = current();
        if (view != null) {
            view.onPause();
        }
    }

    @Override
    public void resume() {
        AbsSkinView<?> view = current();
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    public String getLabel() {
        return mContext.getResources().getString(R.string.menu_fn_emoji);
    }

    @Override
    public String getDescription() {
        return getLabel();
    }

    /** The page asked for when it is on, else the first page that is on. */
    @Override
    public int getDefaultTab(int tab) {
        if (tab >= 0 && tab < enabledTabs.length && enabledTabs[tab]) {
            return tab;
        }
        for (int i = 0; i < enabledTabs.length; i++) {
            if (enabledTabs[i]) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getEnabledCount() {
        return enabledIndexes.size();
    }

    @Override
    public int getIconRes() {
        return R.drawable.app_tabaction_icon_1;
    }

    @Override
    public int getFocusIconRes() {
        return R.drawable.app_tabaction_focusicon_1;
    }

    @Override
    public int getBannerRes() {
        return R.drawable.app_tabaction_banner_logo_1;
    }

    @Override
    public int getTabPosition(int index) {
        int position = enabledIndexes.indexOf(index);
        return position < 0 ? 0 : position;
    }

    @Override
    public boolean isVisible() {
        return true;
    }
}
