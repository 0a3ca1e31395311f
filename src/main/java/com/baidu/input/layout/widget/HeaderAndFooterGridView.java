/*
 * Lays out fixed header and footer cells around an adapter's items by wrapping that adapter when
 * setAdapter is called. The wrapper reads the header and footer lists live, so its count and
 * position mapping follow them. It also forwards the inner adapter's change notices to the grid.
 * Positions fall into three ranges: headers first, then the inner items shifted by the header
 * count, then the footers.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with header views before its items and footer views after them (one cell each). Views
 * added before setAdapter take part; the item positions the adapter sees are not shifted for
 * callers that ask the adapter directly.
 */
public class HeaderAndFooterGridView extends GridView {
    /**
     * Header views in display order. The wrapper reads this list on every call and does not copy
     * it.
     */
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public HeaderAndFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    public void addFooterView(View view) {
        footers.add(view);
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public int getFooterViewCount() {
        return footers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // No wrapper is made when there is nothing to add around the items. A null adapter is
        // passed straight through so the grid can be cleared.
        super.setAdapter(adapter == null || (headers.isEmpty() && footers.isEmpty()) ? adapter
                : new WrapperAdapter(adapter));
    }

    private final class WrapperAdapter extends BaseAdapter {
        private final ListAdapter inner;

        WrapperAdapter(ListAdapter inner) {
            this.inner = inner;
            // Re-sends the inner adapter's change and invalidation notices as this adapter's own,
            // because the grid observes only the wrapper.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return headers.size() + inner.getCount() + footers.size();
        }

        /**
         * Returns the header or footer view at a grid position, or null for an item cell. With 2
         * headers, 5 items and 1 footer: position 1 gives header 1; position 4 gives footer index
         * 4-2-5 = -3, so null (item 2); position 7 gives footer 0.
         */
        private View extraView(int position) {
            if (position < headers.size()) {
                return headers.get(position);
            }
            int footer = position - headers.size() - inner.getCount();
            return footer >= 0 ? footers.get(footer) : null;
        }

        @Override
        public Object getItem(int position) {
            View extra = extraView(position);
            return extra != null ? extra : inner.getItem(position - headers.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One extra type, numbered inner.getViewTypeCount(), is shared by all header and
            // footer cells. This way the grid never offers an item's recycled view to them, or
            // theirs to an item.
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return extraView(position) != null ? inner.getViewTypeCount()
                    : inner.getItemViewType(position - headers.size());
        }

        @Override
        public boolean isEnabled(int position) {
            // Header and footer cells cannot be selected or clicked as items.
            return extraView(position) == null && inner.isEnabled(position - headers.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View extra = extraView(position);
            // Extra views are returned as they are and convertView is ignored for them. Item
            // positions are shifted back by the header count before they reach the inner adapter.
            return extra != null ? extra : inner.getView(position - headers.size(), convertView, parent);
        }
    }
}
