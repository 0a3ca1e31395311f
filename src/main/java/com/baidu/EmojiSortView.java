package com.baidu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.layout.widget.dslv.DragSortListView;
import com.baidu.input_heisha.R;

import java.util.List;

/**
 * The list of emoji (type 0) or symbol (type 1) packages in their order; an item is dragged by its
 * handle to a new place, and the listener is told once the order changed.
 */
public class EmojiSortView extends FrameLayout {
    /** Told after the user moved a package. */
    public interface OnSortListener {
        void onSorted();
    }

    private final int type;
    private List<EmojiCollectionItem> items;
    private OnSortListener sortListener;
    private final ItemAdapter adapter = new ItemAdapter();

    public EmojiSortView(Context context, int type, List<EmojiCollectionItem> items) {
        super(context);
        this.type = type;
        this.items = items;
        DragSortListView list = new DragSortListView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setAdapter(adapter);
        new DragSortBuilder(list)
                .setAdapter(adapter)
                .setDragHandleId(R.id.emoji_sort_handle)
                .setListener(new DragSortBuilder.DragListener() {
                    @Override
                    public void onDragStarted(int index) {
                    }

                    @Override
                    public void onItemMoved(int from, int to) {
                        move(from, to);
                    }
                })
                .enableDrag(true)
                .build();
    }

    public int getType() {
        return type;
    }

    public void setSortListener(OnSortListener l) {
        sortListener = l;
    }

    /** Shows this list (the packages in their current order). */
    public void setDate(List<EmojiCollectionItem> list) {
        items = list;
        adapter.notifyDataSetChanged();
    }

    private void move(int from, int to) {
        if (items == null || from == to || from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return;
        }
        items.add(to, items.remove(from));
        adapter.notifyDataSetChanged();
        if (sortListener != null) {
            sortListener.onSorted();
        }
    }

    private final class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            TextView name;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                name = (TextView) row.getChildAt(0);
            } else {
                Context c = parent.getContext();
                int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
                row = new LinearLayout(c);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                name = new TextView(c);
                row.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                TextView handle = new TextView(c);
                handle.setId(R.id.emoji_sort_handle);
                handle.setText("≡");
                row.addView(handle);
            }
            name.setText(items.get(position).name);
            return row;
        }
    }
}
