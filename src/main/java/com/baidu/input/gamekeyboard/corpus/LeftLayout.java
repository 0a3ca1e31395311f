/*
 * Shows the add, game corpus and history buttons and marks the one whose type matches the current
 * record type as selected. A click maps the button to type 2, 3 or 4, updates the selection,
 * stores types 3 and 4 as the record type and reports the type to the IndexListener. Without a
 * listener, clicks do nothing, not even change the selection.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.GameCorpusController;
import com.baidu.GameCorpusState;
import com.baidu.IndexListener;
import com.baidu.input_heisha.R;

public class LeftLayout extends LinearLayout implements View.OnClickListener {
    private final Context mContext;
    private IndexListener typeListener;
    private View addBtn;
    private View historyBtn;
    private View gameBtn;

    public LeftLayout(Context context) {
        this(context, null);
    }

    public LeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void setTypeListener(IndexListener listener) {
        typeListener = listener;
    }

    private void initView() {
        // The initial selection comes from the stored record type.
        int recordType = GameCorpusState.getRecordType();
        View view = View.inflate(mContext, R.layout.layout_game_left_item, this);
        addBtn = view.findViewById(R.id.iv_add);
        addBtn.setOnClickListener(this);
        gameBtn = view.findViewById(R.id.iv_game);
        gameBtn.setOnClickListener(this);
        historyBtn = view.findViewById(R.id.iv_history);
        historyBtn.setOnClickListener(this);
        refreshUI(recordType);
    }

    /**
     * Exactly one button ends up selected when selectType is 2, 3 or 4. Any other value clears
     * them all.
     */
    public void refreshUI(int selectType) {
        for (View item : getAllViews()) {
            if (selectType == typeOf(item)) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
    }

    // 2: add, 3: game corpus, 4: history; anything else falls back to the game corpus
    private int typeOf(View view) {
        if (view == addBtn) {
            return 2;
        }
        if (view == gameBtn) {
            return 3;
        }
        if (view == historyBtn) {
            return 4;
        }
        return 3;
    }

    private View[] getAllViews() {
        return new View[]{addBtn, gameBtn, historyBtn};
    }

    @Override
    public void onClick(View v) {
        if (null == typeListener) {
            return;
        }
        int recordType = typeOf(v);
        refreshUI(recordType);
        // Add (2) is not stored, so the record type stays on the last corpus or history tab.
        if (shouldPersistType(recordType)) {
            GameCorpusController.setRecordType(recordType);
        }
        typeListener.onIndexChanged(recordType);
    }

    private boolean shouldPersistType(int recordType) {
        boolean modeContribute = recordType == 3;
        boolean modeHistory = recordType == 4;
        return modeContribute || modeHistory;
    }
}
