/*
 * Shows the phrases of one GameCorpusBean in a list. setData copies the bean's phrases into items,
 * the list the adapter reads, and then notifies the adapter. A tap passes the phrase to the
 * presenter's commitCandidate. A long press passes the phrase and its position to the
 * ItemLongClickListener. Each handler does nothing while its target is unset.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.GameCorpusController;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

/**
 * The phrases of the current game corpus: a tap sends the phrase (commitCandidate), a long press
 * hands it to the ItemLongClickListener (to edit it).
 */
public class ContentLayout extends ListView {
    public interface ItemLongClickListener {
        void onItemLongClick(String text, int index);
    }

    /**
     * The adapter is built on this same list, so items is changed in place and never replaced, and
     * each change must be followed by notifyDataSetChanged.
     */
    private final ArrayList<String> items = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;
    private GameCorpusController presenter;
    private ItemLongClickListener longClickListener;

    public ContentLayout(Context context) {
        super(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Text color and background are set on every call, so recycled rows keep the same
                // look.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.bg_game_corpus_cand);
                return view;
            }
        };
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (presenter != null) {
                    presenter.commitCandidate(items.get(position));
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(items.get(position), position);
                }
                // Returning true consumes the long press, so the tap handler does not also run.
                return true;
            }
        });
    }

    public void setPresenter(GameCorpusController presenter) {
        this.presenter = presenter;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setData(GameCorpusBean bean) {
        items.clear();
        // A null bean or a null phrase list leaves the list empty.
        if (bean != null && bean.getData() != null) {
            items.addAll(bean.getData());
        }
        adapter.notifyDataSetChanged();
    }
}
