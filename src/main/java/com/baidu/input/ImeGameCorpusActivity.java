package com.baidu.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.GameCorpusManager;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.corpus.GameCorpusEditDialog;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the phrases of one game corpus (intent extra "game_corpus_info", title "title"): add, a
 * tap edits and a long press deletes a phrase; every change is saved through GameCorpusManager.
 */
public class ImeGameCorpusActivity extends Activity {
    private GameCorpusBean corpus;
    private final List<String> phrases = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        corpus = (GameCorpusBean) getIntent().getSerializableExtra("game_corpus_info");
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.game_corpus_title) : title);
        if (corpus != null && corpus.getData() != null) {
            phrases.addAll(corpus.getData());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button add = new Button(this);
        add.setText(R.string.add_game_corpus);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit(-1);
            }
        });
        root.addView(add);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, phrases);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit(position);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ImeGameCorpusActivity.this).setMessage(phrases.get(position))
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                phrases.remove(position);
                                save();
                            }
                        }).setNegativeButton(R.string.bt_no, null).show();
                return true;
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /** Edits phrase index (or adds one for -1) in the edit dialog. */
    private void edit(final int index) {
        GameCorpusEditDialog dialog = new GameCorpusEditDialog(this);
        dialog.setOnClickListener(new GameCorpusEditDialog.OnDialogClickListener() {
            @Override
            public void onConfirm(String confirm, String source) {
                if (TextUtils.isEmpty(confirm)) {
                    return;
                }
                if (index >= 0 && index < phrases.size()) {
                    phrases.set(index, confirm);
                } else {
                    phrases.add(0, confirm);
                }
                save();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
        if (index >= 0) {
            dialog.setMessage(phrases.get(index));
        }
    }

    private void save() {
        adapter.notifyDataSetChanged();
        if (corpus != null) {
            corpus.setData(new ArrayList<String>(phrases));
            GameCorpusManager.getInstance().saveCorpusAsync(corpus, null);
        }
    }
}
