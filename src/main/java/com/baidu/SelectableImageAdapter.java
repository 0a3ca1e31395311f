/*
 * Base adapter for a grid of image paths with an edit mode in which items can be checked.
 * Selection is a boolean array indexed by position, and it is rebuilt all-false whenever the mode
 * or the list changes. Subclasses supply the holder and the image options. bindView draws the
 * check mark and overlay from the array, and taps or long presses toggle it around calls to the
 * item listener.
 */
package com.baidu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input_heisha.R;

import java.util.List;

public abstract class SelectableImageAdapter<T extends ImageView> extends RecyclerView.Adapter {
    /**
     * One flag per item, the same length as items; null after setEditable(false), so reads must be
     * guarded by editable.
     */
    private boolean[] selected;
    private ItemClickListener listener;
    private boolean editable = false;
    protected Context context;
    private List<String> items;

    interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public SelectableImageAdapter(Context ctx, List<String> items) {
        this.context = ctx;
        this.items = items;
        this.selected = new boolean[items.size()];
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Switching mode either way drops all earlier selections; leaving edit mode sets the array to
     * null.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (editable) {
            selected = new boolean[items.size()];
        } else {
            selected = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and allocates an all-false array of the new size, even outside edit mode,
     * so positions stay in range.
     */
    public void setItems(List<String> items) {
        this.items = items;
        selected = new boolean[items.size()];
        notifyDataSetChanged();
    }

    public abstract ImageViewHolder<T> createHolder(ViewGroup parent, int viewType);

    protected abstract ImageOptions createOptions();

    /**
     * Click handlers are attached only when an item listener is set; without one, items do not
     * toggle. The handlers capture the position at bind time.
     */
    public void bindView(final SelectableImageAdapter<T>.ImageViewHolder<T> holder, final int position) {
        T image = holder.image;
        final ImageView checked = holder.checkMark;
        final ImageView overlayer = holder.overlayer;
        String path = items.get(position);
        ImageOptions opts = createOptions();
        ImageLoader.with(context).load(path).apply(opts).into(image);

        if (!editable) {
            checked.setVisibility(View.GONE);
            checked.setSelected(false);
            overlayer.setVisibility(View.GONE);
        } else {
            checked.setVisibility(View.VISIBLE);
            // selected is read only in edit mode, where setEditable has allocated it.
            if (selected[position]) {
                checked.setSelected(true);
                overlayer.setVisibility(View.VISIBLE);
            } else {
                checked.setSelected(false);
                overlayer.setVisibility(View.GONE);
            }
        }

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles first, so the listener sees the new state; a long press calls
                    // the listener first and toggles after.
                    toggleSelection(position, overlayer, checked);
                    listener.onItemClick(holder.itemView, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(holder.itemView, position);
                    toggleSelection(position, overlayer, checked);
                    return true;
                }
            });
        }
    }

    /**
     * Updates the array and both views directly without notifying the adapter. Outside edit mode
     * it only hides the overlay and never touches the array, which may be null there.
     */
    private void toggleSelection(int position, ImageView overlayer, ImageView checked) {
        if (editable) {
            if (selected[position]) {
                selected[position] = false;
                checked.setSelected(false);
                overlayer.setVisibility(View.GONE);
            } else {
                selected[position] = true;
                checked.setSelected(true);
                overlayer.setVisibility(View.VISIBLE);
            }
        } else {
            overlayer.setVisibility(View.GONE);
        }
    }

    @Override
    public SelectableImageAdapter<T>.ImageViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((ImageViewHolder<T>) holder, position);
    }

    /**
     * Ids equal positions, so an item's id changes if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The null check in the loop condition leaves the data untouched outside edit mode, but the
     * rebind still runs.
     */
    public void selectAll() {
        for (int i = 0; selected != null && i < selected.length; i++)
            selected[i] = true;
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; selected != null && i < selected.length; i++)
            selected[i] = false;
        notifyDataSetChanged();
    }

    /**
     * Finds the image, check mark and overlay by id in the item view; the image and overlay are
     * cast unchecked to E.
     */
    class ImageViewHolder<E extends ImageView> extends RecyclerView.ViewHolder {
        E image;
        ImageView checkMark;
        E overlayer;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (E) itemView.findViewById(R.id.ar_emoji_image);
            checkMark = (ImageView) itemView.findViewById(R.id.ar_emoji_checked);
            overlayer = (E) itemView.findViewById(R.id.ar_overlayer);
        }
    }
}
