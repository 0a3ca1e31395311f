/*
 * Lets the user tick phrases of one group, or whole groups when the group id is -1, and delete
 * them. It reuses PhraseListView's adapter and rows, but with checkbox rows and no edit dialog. In
 * group mode it fills its own groups list so that row i stays paired with groups.get(i).
 * deleteSelected reads the checked positions, sends each match to the engine, then rebuilds the
 * list through init.
 */
package com.baidu;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PhraseInfo;

import java.util.ArrayList;

/**
 * Picks phrases of a group (or, with group -1, groups) to delete. Menu 4 selects all, 3 and 2
 * clear the selection; deleteSelected removes the picked ones from the engine.
 */
public class PhraseDeleteView extends PhraseListView {
    /**
     * Filled only in group mode, and always in step with rows: an entry is added to both at once,
     * or to neither.
     */
    private final ArrayList<PhraseGPInfo> groups = new ArrayList<PhraseGPInfo>();

    public PhraseDeleteView(Context context) {
        super(context);
        setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected int rowLayout() {
        // PhraseListView's constructor calls this before this class's fields exist, so it must not
        // touch them.
        return android.R.layout.simple_list_item_multiple_choice;
    }

    /**
     * Empty on purpose: a tap only toggles the row's check and opens no edit dialog.
     */
    @Override
    protected void onRowClick(int position) {
    }

    @Override
    public void init(int gid) {
        // Drops the old ticks, which would otherwise stick to row positions of the new list.
        clearChoices();
        groups.clear();
        if (gid != -1) {
            super.init(gid);
            return;
        }
        // phrases stays empty in group mode, so deleteSelected must not index it when groupId is
        // -1.
        groupId = gid;
        phrases.clear();
        rows.clear();
        if (AppContext.inputCore != null) {
            synchronized (AppContext.inputCore) {
                int n = AppContext.inputCore.PlPhraseGPGetCount(null, 0);
                for (int i = 0; i < n; i++) {
                    PhraseGPInfo info = new PhraseGPInfo();
                    if (AppContext.inputCore.PlPhraseGPGetInfo(info, i) >= 0) {
                        groups.add(info);
                        rows.add(info.word);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return getCheckedItemCount();
    }

    public void handleMenu(int itemId) {
        for (int i = 0; i < rows.size(); i++) {
            // An itemId of 4 ticks every row; any other id clears every tick.
            setItemChecked(i, itemId == 4);
        }
    }

    public void deleteSelected() {
        if (AppContext.inputCore == null) {
            return;
        }
        // May be null, in which case nothing is deleted.
        SparseBooleanArray checked = getCheckedItemPositions();
        synchronized (AppContext.inputCore) {
            for (int i = 0; i < rows.size(); i++) {
                if (checked == null || !checked.get(i)) {
                    continue;
                }
                if (groupId == -1) {
                    AppContext.inputCore.PlPhraseGPEdit(groups.get(i), (byte) 2);
                } else {
                    PhraseInfo info = phrases.get(i);
                    AppContext.inputCore.PlPhraseEdit(info, (byte) 2);
                }
            }
        }
        // Reloads from the engine so the rows match what is left, and clears the ticks.
        init(groupId);
    }
}
