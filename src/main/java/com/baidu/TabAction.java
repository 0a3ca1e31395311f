package com.baidu;

import android.os.Bundle;
import android.view.KeyEvent;

/**
 * One tab of the app's home screen (skins, emoji, vocabulary, apps): its label and icons, its
 * inner pages, and the lifecycle calls the home screen passes on while it is shown.
 */
public interface TabAction {

    /** The pager set-up of the tab's inner pages, focusing tabPosition. */
    TabPagerArgs createTabConfig(int tabPosition, Bundle data);

    void onTabSelected(int position);

    void release();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void pause();

    void resume();

    String getLabel();

    String getDescription();

    /** The inner page to open for a requested one (out of range: the tab's own choice). */
    int getDefaultTab(int tab);

    /** Number of enabled inner pages. */
    int getEnabledCount();

    int getIconRes();

    int getFocusIconRes();

    int getBannerRes();

    /** Position among the enabled inner pages of the page with that index (0 if not enabled). */
    int getTabPosition(int index);

    boolean isVisible();

    /** Whether the home screen shows its search button for this tab. */
    default boolean hasSearch() {
        return false;
    }

    // The home screen asks by these names.

    default int resolveIndex(int focus) {
        return getDefaultTab(focus);
    }

    default int findPosition(int index) {
        return getTabPosition(index);
    }

    default int getCount() {
        return getEnabledCount();
    }

    default String getSubtitle() {
        return getDescription();
    }

    default int getSelectedIconRes() {
        return getIconRes();
    }
}
