package com.baidu;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The card of the bar-scene voice entry: one line of entry text. */
class FirstEntryTask extends CandTask {

    private TextView textView;

    @Override
    protected void onCreateView(LinearLayout root) {
        textView = newEntry(root.getContext(), null);
        root.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    void setText(String text) {
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    void reset() {
        setText(null);
    }
}
