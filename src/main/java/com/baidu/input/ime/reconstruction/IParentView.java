/*
 * Abstract base for menu grids that take their item list from a MenuBarManager and rebuild their
 * child views when it reports a context change. Subclasses supply the orientation, the cell rect
 * for each index and the view building. The class itself places no children and measures with the
 * View defaults.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.baidu.ContextUpdateListener;
import com.baidu.InputCoreManager;
import com.baidu.MenuBarManager;
import com.baidu.MenuEntry;

import java.util.List;

public abstract class IParentView extends ViewGroup implements ContextUpdateListener {
    protected static int animDuration = 250;
    protected int rowCount;
    protected int cellCount;
    protected int columnCount;
    protected int orientation;
    /**
     * Sizes scale with InputCoreManager.getScale(), so with a scale of 1.5 itemHeight is 57 px and
     * mCellWidth is 72 px.
     */
    protected int itemHeight = (int) (38.0F * InputCoreManager.getScale());
    protected int mCellWidth = (int) (48.0F * InputCoreManager.getScale());
    protected int mCellHeight;

    protected int padding;
    protected int itemMargin = (int) (15.0F * InputCoreManager.getScale());
    protected MenuBarManager dataManager;
    protected List<MenuEntry> itemList;
    protected Rect[] cellRects;
    protected int columnSpacing;
    protected int rowSpacing;

    public IParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
        initViews(context);
    }

    /**
     * Fields are set before initParams and initViews, so the subclass hooks can read the menu list
     * and orientation. The view registers as an observer last, once it is fully built.
     */
    public IParentView(Context context, MenuBarManager menuBarManager) {
        super(context);
        this.dataManager = menuBarManager;
        this.itemList = menuBarManager.getMenuList();
        this.orientation = checkOrientation();
        initParams(context);
        initViews(context);
        menuBarManager.addObserver(this);
    }

    protected abstract int checkOrientation();

    protected abstract Rect getCoorFromIndex(int index);

    protected void initParams(Context context) {
    }

    public abstract void initViews(Context context);

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * initViews runs again on every context update, not only at construction.
     */
    @Override
    public void update(Context context) {
        initViews(context);
    }
}
