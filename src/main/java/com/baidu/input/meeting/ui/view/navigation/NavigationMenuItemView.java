/*
 * Row view that carries one MenuItem: initialize stores the item and getItemData returns it, so an
 * item must be bound before it can be read back.
 */
package com.baidu.input.meeting.ui.view.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.RelativeLayout;

public class NavigationMenuItemView extends RelativeLayout {

    /** menu item对应的数据 */
    private MenuItem menuItem;

    /**
     * The shorter constructors chain down to the three-argument one, passing null attributes and a
     * zero default style.
     */
    public NavigationMenuItemView(Context context) {
        this(context, null);
    }

    public NavigationMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * menu数据和视图进行绑定
     */
    public void initialize(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    /**
     * 获取menu数据
     */
    public MenuItem getItemData() {
        return menuItem;
    }

}
