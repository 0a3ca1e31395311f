/*
 * A candidate-bar card that keeps the row given to onCreateView and fills it with one equal-width
 * entry per item's display text. reset empties the row.
 */
package com.baidu;

import android.widget.LinearLayout;

import java.util.List;

/** The card of the space-voice entry: one tap target for each item of the entry. */
class FourthEntryTask extends CandTask {

    private LinearLayout root;

    @Override
    protected void onCreateView(LinearLayout root) {
        this.root = root;
    }

    void setItems(List<RecognizeCallbacks> items) {
        // Before onCreateView there is no row, so the items are dropped.
        if (root == null) {
            return;
        }
        root.removeAllViews();
        if (items == null) {
            return;
        }
        for (RecognizeCallbacks item : items) {
            // Zero width with weight 1 splits the row evenly; for example four items get a quarter
            // each.
            root.addView(newEntry(root.getContext(), item.getDisplayText()),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    void reset() {
        setItems(null);
    }
}
