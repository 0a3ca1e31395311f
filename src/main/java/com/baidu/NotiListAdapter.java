/*
 * Backs the notification list with one row per item, each paired with a checked flag in ItemState.
 * getView draws rows, reusing views through ItemViewHolder, alternating backgrounds and greying
 * out read items. In selection mode check marks are shown. toggleItem and selectAll change the
 * flags, recount them and report the count to the SelectionListener. delete removes checked items
 * from NotificationStore and from this list, then saves the store once.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input_heisha.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Handles logic of an adapter for notification item list.
 * <p>
 * 适配器。
 */
public final class NotiListAdapter extends BaseAdapter {

    /**
     * Receives the number of checked rows after every toggle or select-all.
     */
    public interface SelectionListener {
        public void onCheckedCountChanged(int checked);
    }

    static final class ItemViewHolder {
        private TextView titleView;
        private TextView dateView;
        private ImageView icon;
        private ImageView checkView;

        private ItemViewHolder() {
        }
    }

    /**
     * Pairs an item with its checked flag; the flag lives only in the adapter and is not written
     * to the item.
     */
    static final class ItemState {
        NotiItem item;
        boolean checked;
    }

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The pattern comes from a shared string table and is used to format each item's startTime.
     */
    private DateFormat dateFormat = new SimpleDateFormat(CloudStrings.urlPreviews[13]);
    private List<ItemState> items;
    private boolean selectionMode;
    private SelectionListener listener;

    /**
     * Every input item is wrapped unchecked into the adapter's own list, so later changes to the
     * input list do not reach this adapter.
     */
    public NotiListAdapter(Context context, List<NotiItem> inputItems) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<ItemState>();
        ItemState itemState;
        for (NotiItem item : inputItems) {
            itemState = new ItemState();
            itemState.item = item;
            items.add(itemState);
        }
    }

    /**
     * The listener is set before selectAll, so entering selection mode clears every check and
     * reports a count of 0 to the new listener. Leaving the mode keeps the flags and only hides
     * the marks.
     */
    public void setSelectionMode(boolean state, SelectionListener l) {
        selectionMode = state;
        listener = l;
        if (selectionMode) {
            selectAll(false);
        }
        notifyDataSetChanged();
    }

    public void toggleItem(int index) {
        // Indexes outside the list are ignored instead of throwing.
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.get(index).checked = !items.get(index).checked;
        updateCheckedCount();

        notifyDataSetChanged();
    }

    public void selectAll(boolean checked) {
        for (ItemState item : items) {
            item.checked = checked;
        }
        updateCheckedCount();

        notifyDataSetChanged();
    }

    /**
     * Walks with an explicit iterator so checked rows can be removed during the loop. Each checked
     * item is looked up in the store by its key and removed there too. Saving and refreshing
     * happen only if something was removed.
     */
    public void delete() {
        boolean synced = false;
        for (Iterator<ItemState> it = items.iterator(); it.hasNext();) {
            ItemState itemState = it.next();
            if (itemState.checked) {
                NotificationStore.getInstance().removeAt(
                        NotificationStore.getInstance().indexOfKey(itemState.item.key));
                it.remove();
                synced = true;
            }
        }
        if (synced) {
            NotificationStore.getInstance().saveItems(false);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return getItemState(index);
    }

    public ItemState getItemState(int index) {
        return items.get(index);
    }

    /**
     * Ids are plain positions, so they shift after a delete.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse the view holder
        ItemViewHolder holder;
        if (convertView == null) {
            // New rows get a fixed height of 66 density units, cast to int; for example, density
            // 1.5 gives 99 pixels.
            convertView = inflater.inflate(R.layout.noti_list_item, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (AppContext.density * 66f)));
            holder = new ItemViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.noti_item_title);
            holder.dateView = (TextView) convertView.findViewById(R.id.noti_item_date);
            holder.icon = (ImageView) convertView.findViewById(R.id.noti_item_icon);
            holder.checkView = (ImageView) convertView.findViewById(R.id.noti_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final ItemState state = items.get(position);
        final NotiItem item = state.item;

        // Row 0 uses the even background, row 1 the odd one, and so on.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.list_bkg_even);
        } else {
            convertView.setBackgroundResource(R.drawable.list_bkg_odd);
        }

        if (item != null) {
            holder.titleView.setText(item.title);
            holder.dateView.setText(dateFormat.format(new Date(item.startTime)));

            // extract icon resource id
            int icon, iconRead;
            // The type code picks the icon pair: 18, 19 and 52 the skin pair; 32 the event pair; 8
            // to 12, 17 and 49 the ciku pair; any other code the default pair.
            switch (item.type) {
                case 18:
                case 19:
                case 52:
                    icon = R.drawable.noti_skin;
                    iconRead = R.drawable.noti_skin_read;
                    break;

                case 32:
                    icon = R.drawable.noti_event;
                    iconRead = R.drawable.noti_event_read;
                    break;

                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 17:
                case 49:
                    icon = R.drawable.noti_ciku;
                    iconRead = R.drawable.noti_ciku_read;
                    break;

                default:
                    icon = R.drawable.noti_icon;
                    iconRead = R.drawable.noti_icon_read;
                    break;
            }

            if (!item.read) {
                holder.titleView.setTextColor(0xFF424242);
                holder.icon.setImageResource(icon);
            } else {
                holder.titleView.setTextColor(0xFF9E9E9E);
                // on low-density screens the read icon is derived
                // from the unread one by greying it out
                if (AppContext.density <= 1.25f) {
                    // Example: at density 1.0 or 1.25 the unread icon is decoded and greyed on
                    // every bind, while at 1.5 the prepared read drawable is used.
                    Bitmap iconBmp = BitmapFactory.decodeResource(mContext.getResources(), icon);
                    iconBmp = toGrayscale(iconBmp);
                    holder.icon.setImageBitmap(iconBmp);
                } else {
                    holder.icon.setImageResource(iconRead);
                }
            }

            if (selectionMode) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setSelected(state.checked);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Draws the source onto a new ARGB bitmap of the same size through a zero-saturation colour
     * matrix, which removes colour, with paint alpha 128 so the result is about half transparent.
     */
    private static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new GreyscalePaint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        paint.setAlpha(128); // the read state opacity.
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Recounts every flag on each call instead of keeping a running total, so toggles and
     * select-all report the same way.
     */
    private void updateCheckedCount() {
        int count = 0;
        for (ItemState item : items) {
            if (item.checked) {
                count++;
            }
        }
        if (listener != null) {
            listener.onCheckedCountChanged(count);
        }
    }

}
