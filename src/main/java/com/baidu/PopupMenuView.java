package com.baidu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input_heisha.R;

/**
 * The "more" menu of the cloud suggestion bar: one row folds the menu back into the bar, the other
 * closes the bar.
 */
public class PopupMenuView extends LinearLayout {

    public interface MenuItemListener {
        /** true: only the separate more window closes; false: the bar and its panel close. */
        void onMenuStateChanged(boolean open);
    }

    public PopupMenuView(Context context, final MenuItemListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF5F5F5);
        addRow(context, R.string.sug_more_fold, listener, true);
        addRow(context, R.string.sug_more_close, listener, false);
    }

    private void addRow(Context context, int textId, final MenuItemListener listener, final boolean open) {
        TextView row = new TextView(context);
        row.setText(textId);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuStateChanged(open);
                }
            }
        });
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
