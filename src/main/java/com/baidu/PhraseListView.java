package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.input.pub.PhraseInfo;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

/**
 * The phrases of one group (from the engine): "code  word" rows; a tap edits a phrase, and
 * showEditDialog adds one. Phrases are offered as candidates when their code is typed.
 */
public class PhraseListView extends ListView {
    public int groupId;
    protected final ArrayList<PhraseInfo> phrases = new ArrayList<PhraseInfo>();
    protected final ArrayList<String> rows = new ArrayList<String>();
    protected ArrayAdapter<String> adapter;

    public PhraseListView(Context context) {
        super(context);
        adapter = new ArrayAdapter<String>(context, rowLayout(), rows);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
    }

    protected int rowLayout() {
        return android.R.layout.simple_list_item_1;
    }

    protected void onRowClick(int position) {
        showEditDialog(phrases.get(position));
    }

    /** Reads the phrases of group gid. */
    public void init(int gid) {
        groupId = gid;
        phrases.clear();
        rows.clear();
        if (AppContext.inputCore != null) {
            synchronized (AppContext.inputCore) {
                int n = AppContext.inputCore.PlPhraseGetCount(gid, null);
                for (int i = 0; i < n; i++) {
                    PhraseInfo info = new PhraseInfo();
                    info.group_id = gid;
                    if (AppContext.inputCore.PlPhraseGetInfo(info, i) >= 0) {
                        phrases.add(info);
                        rows.add(info.code + "  " + info.word);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void clean() {
        phrases.clear();
        rows.clear();
        adapter.notifyDataSetChanged();
    }

    public void showEditDialog(boolean add) {
        showEditDialog((PhraseInfo) null);
    }

    /** Edits phrase (or adds a new one when it is null). */
    private void showEditDialog(final PhraseInfo phrase) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(getContext());
        code.setHint("编码");
        final EditText word = new EditText(getContext());
        word.setHint("短语");
        if (phrase != null) {
            code.setText(phrase.code);
            word.setText(phrase.word);
        }
        box.addView(code);
        box.addView(word);
        new AlertDialog.Builder(getContext()).setView(box)
                .setPositiveButton(R.string.bt_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String codeText = code.getText().toString().trim();
                        String wordText = word.getText().toString();
                        if (codeText.length() == 0 || wordText.length() == 0 || AppContext.inputCore == null) {
                            return;
                        }
                        synchronized (AppContext.inputCore) {
                            if (phrase != null) {
                                AppContext.inputCore.PlPhraseEdit(phrase, (byte) 2);
                            }
                            PhraseInfo info = new PhraseInfo();
                            info.code = codeText;
                            info.word = wordText;
                            info.group_id = groupId;
                            AppContext.inputCore.PlPhraseEdit(info, (byte) 0);
                        }
                        init(groupId);
                    }
                }).setNegativeButton(R.string.bt_no, null).show();
    }
}
