package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.baidu.input.ImeMyPhraseActivity;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

/** The phrase groups: a row per group (PhraseItemView); a tap opens the group's phrases. */
public class PhraseGroupView extends ScrollView implements PhraseItemListener {
    private final LinearLayout list;
    private final ArrayList<PhraseGPInfo> groups = new ArrayList<PhraseGPInfo>();

    public PhraseGroupView(Context context) {
        super(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
    }

    public void init() {
        groups.clear();
        list.removeAllViews();
        if (AppContext.inputCore != null) {
            synchronized (AppContext.inputCore) {
                int n = AppContext.inputCore.PlPhraseGPGetCount(null, 0);
                for (int i = 0; i < n; i++) {
                    PhraseGPInfo info = new PhraseGPInfo();
                    if (AppContext.inputCore.PlPhraseGPGetInfo(info, i) >= 0) {
                        info.index = groups.size();
                        groups.add(info);
                    }
                }
            }
        }
        for (PhraseGPInfo info : groups) {
            PhraseItemView row = new PhraseItemView(getContext(), info);
            row.listener = this;
            list.addView(row);
        }
    }

    public void clean() {
        groups.clear();
        list.removeAllViews();
    }

    public void showEditDialog(boolean add) {
        final EditText name = new EditText(getContext());
        name.setHint("分组名称");
        new AlertDialog.Builder(getContext()).setView(name)
                .setPositiveButton(R.string.bt_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String groupName = name.getText().toString().trim();
                        if (groupName.length() == 0 || AppContext.inputCore == null) {
                            return;
                        }
                        PhraseGPInfo info = new PhraseGPInfo();
                        info.word = groupName;
                        info.is_open = true;
                        synchronized (AppContext.inputCore) {
                            AppContext.inputCore.PlPhraseGPEdit(info, (byte) 0);
                        }
                        init();
                    }
                }).setNegativeButton(R.string.bt_no, null).show();
    }

    @Override
    public void onItemClick(int index) {
        if (index >= 0 && index < groups.size() && getContext() instanceof ImeMyPhraseActivity) {
            ((ImeMyPhraseActivity) getContext()).initPhraseList(groups.get(index).group_id);
        }
    }

    @Override
    public void onItemAccessoryClick(int index) {
        onItemClick(index);
    }

    @Override
    public void onItemLongClick(int index) {
    }
}
