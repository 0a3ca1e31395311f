/*
 * Builds three equal-width tabs whose tags hold the types 3, 4 and 2, and highlights the one that
 * equals the stored record type. A click highlights the tapped tab, stores the type when it is a
 * list type, and passes the type to the IndexListener.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.GameCorpusController;
import com.baidu.IndexListener;
import com.baidu.input_heisha.R;

/**
 * The tab bar under the corpus list (game corpus 3, history 4, add 2): the selected one mirrors the
 * record type, like LeftLayout does at the side.
 */
public class BottomLayout extends LinearLayout implements View.OnClickListener {
    /**
     * TYPES and the names array are index-aligned: the tab at i shows names[i] and carries
     * TYPES[i] as its tag.
     */
    private static final int[] TYPES = {3, 4, 2};
    private final TextView[] tabs = new TextView[TYPES.length];
    private IndexListener typeListener;

    public BottomLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        String[] names = {context.getString(R.string.game_corpus_title), "历史", context.getString(R.string.add_game_corpus)};
        for (int i = 0; i < TYPES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTag(TYPES[i]);
            tab.setOnClickListener(this);
            tabs[i] = tab;
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // The first highlight comes from the saved record type, so reopening shows the last list
        // tab chosen.
        refreshUI(com.baidu.GameCorpusState.getRecordType());
    }

    public void setTypeListener(IndexListener listener) {
        typeListener = listener;
    }

    public void refreshUI(int selectType) {
        for (TextView tab : tabs) {
            // The selected tab is drawn blue and all others light gray; if selectType matches no
            // tag, no tab is highlighted.
            boolean selected = ((Integer) tab.getTag()) == selectType;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.rgb(0x1E, 0x88, 0xE5) : Color.LTGRAY);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click changes nothing, not even the highlight.
        if (typeListener == null) {
            return;
        }
        int type = (Integer) v.getTag();
        refreshUI(type);
        // Only the list tabs (3, 4) are kept as the record type; add (2) is transient.
        if (type == 3 || type == 4) {
            GameCorpusController.setRecordType(type);
        }
        // The listener hears every type, including 2, which is not stored.
        typeListener.onIndexChanged(type);
    }
}
