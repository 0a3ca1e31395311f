/*
 * Builds a vertical navigation panel whose look and content come from layout attributes: an
 * optional header view on top, then a list that NavigationMenuView creates from a shared
 * MenuBuilder. The menu may be filled from a menu resource, and item selections from the list are
 * passed on to a listener that can be set at any time.
 */
package com.baidu.input.meeting.ui.view.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.baidu.Ads;
import android.support.v7.view.menu.MenuBuilder;
import com.baidu.NavigationMenuView;
import com.baidu.input_heisha.R;

public class NavigationView extends LinearLayout {
    /**
     * Shared with navigationBuilder, so items inflated into it show up in the list after a
     * refresh.
     */
    private MenuBuilder      menu;
    private NavigationMenuView navigationBuilder;
    private NavigationItemClickListener  itemClickListener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        menu = new MenuBuilder(context);
        navigationBuilder = new NavigationMenuView(context, menu);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Ads.Styleables.NavigationView, 0, 0);
        // Stays 0 when index 1 is absent, so a header from index 0 is then added with zero height.
        float headerHeight = 0;
        if (styledAttrs.hasValue(1))
            headerHeight = styledAttrs.getDimension(1, 0);
        if (styledAttrs.hasValue(0)) {
            int id = styledAttrs.getResourceId(0, R.layout.meeting_nav_head);
            // Added before the list so it sits on top in the vertical layout; it is inflated
            // without a parent, so the LayoutParams given here set its size.
            addView(LayoutInflater.from(context).inflate(id, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) headerHeight));
        }
        if (styledAttrs.hasValue(2)) {
            int itemXMLId = styledAttrs.getResourceId(2, R.layout.meeting_nav_item_view);
            navigationBuilder.setLayoutResId(itemXMLId);
        }
        if (styledAttrs.hasValue(4)) {
            navigationBuilder.setPaddingLeft((int) styledAttrs.getDimension(4, 0));
        }
        if (styledAttrs.hasValue(6)) {
            navigationBuilder.setPaddingRight((int) styledAttrs.getDimension(6, 0));
        }
        if (styledAttrs.hasValue(5)) {
            navigationBuilder.setOffset((int) styledAttrs.getDimension(5, 0));
        }

        // Layout, padding and offset settings are applied above, before the recycler view is
        // created.
        addView(navigationBuilder.createRecyclerView(context));
        if (styledAttrs.hasValue(3)) {
            int menuXMLId = styledAttrs.getResourceId(3, 0);
            // Only an Activity context supplies the menu inflater, so with any other context the
            // menu stays empty and refresh runs on no items.
            if (context instanceof Activity) {
                ((Activity) context).getMenuInflater().inflate(menuXMLId, menu);
            }
            navigationBuilder.refresh();
        }
        // Called after the last attribute read, since recycle releases the TypedArray.
        styledAttrs.recycle();
        navigationBuilder.setOnMenuItemSelectedListener(new NavigationMenuView.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(MenuItem item) {
                // The listener field is read at click time, so one set after construction is still
                // used.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    public void setOnNavigationItemClickListener(NavigationItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface NavigationItemClickListener {
        boolean onItemClick(MenuItem item);
    }

}
