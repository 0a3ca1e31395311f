/*
 * An immutable bundle of the inner views, their titles, the owning TabAction, the focused position
 * and extra data, built only through create.
 */
package com.baidu;

import android.os.Bundle;
import android.view.View;

/** What a home-screen tab hands its pager: the inner pages, their titles and the one to show. */
public final class TabPagerArgs {
    /**
     * The arrays are stored and returned as given, not copied, so a caller that changes them
     * changes what the pager sees.
     */
    private final View[] views;
    private final String[] titles;
    private final TabAction action;
    private final int position;
    private final Bundle data;

    private TabPagerArgs(View[] views, String[] titles, TabAction action, int position, Bundle data) {
        this.views = views;
        this.titles = titles;
        this.action = action;
        this.position = position;
        this.data = data;
    }

    /**
     * Only forwards to the private constructor without checks, so null arrays pass through.
     */
    public static TabPagerArgs create(View[] views, String[] titles, TabAction action, int position, Bundle data) {
        return new TabPagerArgs(views, titles, action, position, data);
    }

    public View[] getViews() {
        return views;
    }

    public String[] getTitles() {
        return titles;
    }

    public TabAction getAction() {
        return action;
    }

    public int getPosition() {
        return position;
    }

    public Bundle getData() {
        return data;
    }
}
