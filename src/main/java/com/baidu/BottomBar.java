/*
 * Lays out one horizontal row: a progress bar that stretches across the row, with a percent label
 * to its right. setProgress drives both from a single value.
 */
package com.baidu;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Bar at the bottom of the mode and menu panels that shows a resource download in progress.
 */
public class BottomBar extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView label;
    private final MenuBarManager skin;

    public BottomBar(Context context, MenuBarManager skin) {
        super(context);
        this.skin = skin;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp turned into pixels for this screen; at density 2.0 that is 24 px on each side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Width 0 with weight 1 gives the bar all the width the label leaves free.
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        label = new TextView(context);
        label.setPadding(pad, 0, 0, 0);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Meant for 0 to 100, matching setMax(100); 40 fills the bar 40% and shows "40%".
     */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
        label.setText(percent + "%");
    }
}
