package com.baidu;

import android.view.View;

/** One row of a cell list: its view type, and how it fills the row view. */
public abstract class CellItem {
    protected final int type;

    protected CellItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Called once when the row view is made. */
    public void initView(View view, int index, int position, int type) {
    }

    /** Fills the row view with this item. */
    public abstract void bindView(View view, int index, int type);
}
