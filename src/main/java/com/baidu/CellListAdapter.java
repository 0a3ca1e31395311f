/*
 * Adapts a list of CellItem objects to an AbsListView, letting each item choose its view type and
 * fill in its own row. Every row is inflated from the one layout id given to setLayoutId, so that
 * must be set before the list first asks for a view. An item gets initView once, when its row is
 * first inflated, and bindView on every call, including for recycled rows.
 */
package com.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class CellListAdapter extends BaseAdapter {
    private ArrayList<CellItem> items;
    private int layoutId;
    private Context mContext;
    private AbsListView listView;

    public CellListAdapter(Context context, AbsListView list) {
        mContext = context;
        items = new ArrayList<CellItem>();
        listView = list;
    }

    public ArrayList<CellItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position yields null instead of an exception, and getItemViewType and
        // getView treat that as a row with no item.
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every value from getItemViewType to lie between 0 and this count minus
        // one, so each CellItem.getType must return 0 to 6.
        return 7;
    }

    public void setLayoutId(int id) {
        layoutId = id;
    }

    @Override
    public int getItemViewType(int position) {
        Object entry = getItem(position);
        if (entry != null) {
            return ((CellItem) entry).getType();
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Object entry = getItem(position);
        int type = getItemViewType(position);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            if (entry != null) {
                CellItem item = (CellItem) entry;
                item.initView(view, items.indexOf(item), position, type);
            }
        }
        if (entry != null) {
            CellItem item = (CellItem) entry;
            item.bindView(view, items.indexOf(item), type);
        }
        return view;
    }

    /**
     * A null list is ignored and keeps the current items. Otherwise the given list is stored by
     * reference, so later changes to it need another notifyDataSetChanged.
     */
    public int setItems(ArrayList<CellItem> items) {
        if (items == null) {
            return 0;
        }
        this.items = items;
        notifyDataSetChanged();
        return this.items.size();
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
