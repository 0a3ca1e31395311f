/*
 * Builds one vertical row of text from each word in an array, replacing any earlier rows on each
 * setData call. A tap on a row reports that row's word to the listener. The listener is read when
 * the tap happens, so a listener set after setData still receives taps.
 */
package com.baidu.input.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The hot search words, one tappable line each; a tap goes to the listener with the word.
 */
public class SearchHotWordsView extends LinearLayout {

    public interface SearchHotWordsListener {
        void onHotWordClick(View view, String word);
    }

    private SearchHotWordsListener listener;

    public SearchHotWordsView(Context context) {
        this(context, null);
    }

    public SearchHotWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSearchHotWordsListener(SearchHotWordsListener listener) {
        this.listener = listener;
    }

    public void setData(String[] words) {
        // Old rows are removed first, so a null array leaves the view empty.
        removeAllViews();
        if (words == null) {
            return;
        }
        // 12 dp in pixels, for example 36 at density 3; each row gets that padding at the sides
        // and half of it above and below.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (final String word : words) {
            TextView item = new TextView(getContext());
            item.setText(word);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap is ignored.
                    if (listener != null) {
                        listener.onHotWordClick(v, word);
                    }
                }
            });
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
