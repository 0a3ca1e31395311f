/*
 * Backs a horizontal strip of category tabs. Each tab is bound from a Drawable, shown as an icon,
 * or a String, shown as text, and an underline marks the selected tab. Selection lives in
 * choicesList, a Boolean list kept the same length as items. setItems clears it, selectItem marks
 * one entry without redrawing, and a click marks the tapped entry, rebinds every row and then
 * reports the index to the OnCateSelectListener. Each row's width is sized to its content plus a
 * scaled padding.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionCateAdapter extends RecyclerView.Adapter<EmotionCateAdapter.CateViewHolder> {

    Context context;
    List<?> items;
    List<Boolean> choicesList;
    private OnCateSelectListener cateListener;
    int lastIndex = 0;
    /**
     * Extra width added to every row beyond its icon or text: 20 scaled by the keyboard's base
     * scale. With a scale of 1.5, a 40-pixel icon gives a 70-pixel row.
     */
    private final int iconPadding = (int) (20 * InputCoreManager.baseScale);


    class CateViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView textView;
        ImageView lineView;

        public CateViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.emotion_cate_icon);
            textView = itemView.findViewById(R.id.emotion_cate_txt);
            lineView = itemView.findViewById(R.id.emotion_chosen_line);
        }
    }

    interface OnCateSelectListener {
        void onCateSelected(int index);
    }

    public EmotionCateAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        choicesList = new ArrayList<>();
    }

    /**
     * Keeps the given list by reference and clears every selection, so a call to selectItem must
     * follow to mark a tab.
     */
    public void setItems(List<?> items) {
        this.items = items;
        resetChoices();
    }

    public void setOnCateSelectListener(OnCateSelectListener l) {
        cateListener = l;
    }

    @Override
    public CateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.emotion_cate_item, parent, false);
        return new CateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CateViewHolder viewHolder, int position) {
        final ImageView indView = viewHolder.iconView;
        final TextView txtView = viewHolder.textView;
        final ImageView lineView = viewHolder.lineView;
        final View itemView = viewHolder.itemView;
        // Elements must be Drawable or String, because anything that is not a Drawable is cast to
        // String in the other branch.
        if (items.get(position) instanceof Drawable) {
            indView.setVisibility(View.VISIBLE);
            txtView.setVisibility(View.GONE);
            Drawable bd = (Drawable)items.get(position);
            indView.setImageDrawable(bd);
            // The underline matches the content width, and the row adds iconPadding around it.
            lineView.getLayoutParams().width = bd.getIntrinsicWidth();
            viewHolder.itemView.getLayoutParams().width = bd.getIntrinsicWidth() + iconPadding;
        } else {
            indView.setVisibility(View.GONE);
            txtView.setVisibility(View.VISIBLE);
            String label = (String) items.get(position);
            txtView.setText(label);
            // Text width is measured with a fresh Paint at the TextView's text size, so underline
            // and row follow the label's length.
            lineView.getLayoutParams().width = (int) measureText(label, txtView.getTextSize());
            viewHolder.itemView.getLayoutParams().width = (int) measureText(label, txtView.getTextSize()) + iconPadding;
        }
        // Rows are recycled, so visibility is set in both branches; otherwise a reused row could
        // keep the underline of an earlier selected tab.
        if (choicesList.get(position)) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.INVISIBLE);
        }
        if (ThemeColors.isBlackSkinAvailable()) {
            lineView.setBackgroundResource(ThemeColors.getLayoutResource(45));
        }
        // Listeners are attached only when a select listener already exists at bind time, so it
        // must be set before rows are bound. The long-click handler returns false, which leaves
        // long presses unconsumed.
        if (null != cateListener) {
            itemView.setOnClickListener(v -> onItemClicked(lineView, position, v));
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows the underline at once, then rebuilds the selection so only this position is true. It
     * redraws all rows before calling the listener, so the listener sees the updated state.
     */
    private void onItemClicked(ImageView lineView, int position, View v) {
        lineView.setVisibility(View.VISIBLE);
        resetChoices();
        lastIndex = position;
        choicesList.set(position, true);
        notifyDataSetChanged();
        cateListener.onCateSelected(position);
    }

    /**
     * Reads the size through getItemCount, so items must be assigned first; an empty list leaves
     * choicesList empty.
     */
    private void resetChoices() {
        int num = getItemCount();
        choicesList.clear();
        for (int i = 0; i < num; ++i) {
            choicesList.add(false);
        }
    }

    private float measureText(String str, float size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        return paint.measureText(str);
    }

    /**
     * Marks one tab without notifying the RecyclerView, so the mark only shows on the next bind.
     * An index at or past the end leaves the selection unchanged.
     */
    public void selectItem(int selectedIndex) {
        if (selectedIndex < choicesList.size()) {
            for (int i = 0; i < choicesList.size(); ++i) {
                choicesList.set(i, false);
            }
            choicesList.set(selectedIndex, true);
            lastIndex = selectedIndex;
        }
    }
}
