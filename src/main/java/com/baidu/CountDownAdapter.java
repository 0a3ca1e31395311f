/*
 * Binds an endless row of CountDownImageView items whose record type repeats every TYPES
 * positions. The adapter stores the selected position and one click listener; each bound view
 * highlights itself when its position equals the selection and reports taps with that position.
 * setSelectedPosition only stores the value, so views already bound keep their old highlight until
 * they are bound again.
 */
package com.baidu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.ime.aremotion.CountDownImageView;

/**
 * The endless row of record-type choices (video, gif, picture, repeating); the selected one is
 * highlighted and a tap is passed on.
 */
public class CountDownAdapter extends RecyclerView.Adapter<CountDownAdapter.ViewHolder> {
    /**
     * Number of record types the row cycles through: position 7 gets type 7 % 3 = 1.
     */
    private static final int TYPES = 3;

    /** Told which choice was tapped. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /** One choice. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CountDownImageView imageView;

        public ViewHolder(CountDownImageView view) {
            super(view);
            imageView = view;
        }
    }

    private OnItemClickListener listener;
    private int selectedPosition;

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CountDownImageView view = new CountDownImageView(parent.getContext());
        // 48 dp in pixels, so each item is a square of 96 px at density 2.0.
        int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        CountDownImageView view = holder.imageView;
        view.setTag(position);
        view.setRecordType(position % TYPES);
        view.setDrawable(position == selectedPosition);
        // The lambda keeps the position it was bound with and reads the listener only at tap time,
        // so a listener set later still hears taps.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE items make the row practically endless; the modulo in onBindViewHolder
        // maps every position to a type.
        return Integer.MAX_VALUE;
    }
}
