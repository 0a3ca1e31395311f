package com.baidu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A ListView adapter that lays the items out as a grid: each row holds {@code columns} cells made
 * and bound by the cell adapter.
 */
public class EmojiListAdapter<T extends EmojiCollectionItem> extends BaseAdapter {
    private final Context context;
    private final EmojiBaseAdapter cellAdapter;
    private final List<T> items;
    private int rows = 1;
    private int columns = 1;

    public EmojiListAdapter(Context context, EmojiBaseAdapter cellAdapter, List<T> items) {
        this.context = context;
        this.cellAdapter = cellAdapter;
        this.items = items;
    }

    /** Rows per list entry and cells per row. */
    public void setSpan(int rows, int columns) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
    }

    /** The width of a whole row; each cell gets its share. */
    public void setItemWidth(int width) {
        cellAdapter.setCellWidth(width / columns);
    }

    private int perEntry() {
        return rows * columns;
    }

    @Override
    public int getCount() {
        int n = items == null ? 0 : items.size();
        return (n + perEntry() - 1) / perEntry();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position * perEntry());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == perEntry()) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < perEntry(); i++) {
                row.addView(cellAdapter.createView());
            }
        }
        int start = position * perEntry();
        for (int i = 0; i < perEntry(); i++) {
            View cell = row.getChildAt(i);
            int index = start + i;
            if (index < items.size()) {
                cell.setVisibility(View.VISIBLE);
                cellAdapter.bindView(cell, items.get(index));
            } else {
                cell.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }
}
