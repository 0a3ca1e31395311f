/*
 * Plain data holder for one menu row: setters store the title, summary, icon, menu item and arrow
 * flag as given, and getters return them unchanged with no checks or copies, so unset fields read
 * as null and isShowArrow as false.
 */
package com.baidu;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/** One row of the navigation menu list: what it shows and the menu item it stands for. */
public class MenuItemModel {
    private CharSequence title;
    private CharSequence summary;
    private Drawable icon;
    /**
     * Links the row back to its MenuItem; it stays null when never set.
     */
    private MenuItem menuItem;
    private boolean showArrow;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }
}
