/*
 * Fills a LinearLayout supplied by the caller with equal-width text tabs and tracks one selected
 * index. setTabNames rebuilds the tabs and recolours them. setSelection can be reached by a tab
 * click or a direct call; it stores the index, recolours every tab and then informs the listener.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of text tabs in a holder layout; selecting one tells the listener its index. */
public class TabBar {
    public interface OnTabSelectedListener {
        void onTabSelected(TabBar tabbar, int tabIndex);
    }

    private final Context context;
    private final LinearLayout holder;
    private OnTabSelectedListener listener;
    /**
     * -1 means no tab is highlighted. The index is kept across setTabNames, so it applies to the
     * rebuilt tabs.
     */
    private int selection = -1;

    private TabBar(Context context, LinearLayout holder) {
        this.context = context;
        this.holder = holder;
        holder.setOrientation(LinearLayout.HORIZONTAL);
    }

    public static TabBar create(Context context, LinearLayout holder) {
        return new TabBar(context, holder);
    }

    public void setTabNames(int[] nameIds) {
        holder.removeAllViews();
        for (int i = 0; i < nameIds.length; i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(nameIds[i]);
            tab.setGravity(Gravity.CENTER);
            // This is 8 dp in pixels: at density 2.0 the padding is 16 px.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(index);
                }
            });
            // Zero width with weight 1 gives each tab the same share of the row.
            holder.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        markSelection();
    }

    public View getView() {
        return holder;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelection() {
        return selection;
    }

    /**
     * There is no range check and no check for the same index: the listener hears every call, and
     * an index with no tab leaves every tab dark grey.
     */
    public void setSelection(int index) {
        selection = index;
        markSelection();
        if (listener != null) {
            listener.onTabSelected(this, index);
        }
    }

    private void markSelection() {
        for (int i = 0; i < holder.getChildCount(); i++) {
            ((TextView) holder.getChildAt(i)).setTextColor(i == selection ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
        }
    }
}
