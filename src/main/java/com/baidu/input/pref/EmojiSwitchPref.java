/*
 * Edits three boolean settings through a multi-choice dialog. handleClick loads them from
 * PrefsHolder.prefs into checkedStates, each toggle updates that array, and the confirm button
 * writes all three back and applies them.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.baidu.AppContext;
import com.baidu.ArSupportChecker;
import com.baidu.PreferenceStore;
import com.baidu.PrefsHolder;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EmojiSwitchPref extends AbsCustPref implements DialogInterface.OnMultiChoiceClickListener {
    private String[] itemNames;
    /**
     * Indexes 0, 1 and 2 map to keys 13, 14 and 312, which are read with defaults false, true and
     * true.
     */
    private boolean[] checkedStates = new boolean[3];

    public EmojiSwitchPref(Context context, AttributeSet t) {
        super(context, t);
    }

    @Override
    protected final void handleClick() {
        PreferenceStore prefs = PrefsHolder.prefs;
        this.checkedStates[0] = prefs.getBoolean(PreferenceKeys.getInstance().getKey(13), false);
        this.checkedStates[1] = prefs.getBoolean(PreferenceKeys.getInstance().getKey(14), true);
        this.checkedStates[2] = prefs.getBoolean(PreferenceKeys.getInstance().getKey(312), true);
        this.itemNames = AppContext.getApplication().getResources().getStringArray(R.array.mix);
        // Without AR support the last item name is removed, so the dialog lists one item fewer.
        // checkedStates still has three entries, so a setting left without a visible item keeps
        // its loaded value and is saved unchanged.
        if (!ArSupportChecker.isSupported()) {
            List<String> list = new ArrayList(Arrays.asList(this.itemNames));
            list.remove(list.size() - 1);
            this.itemNames = (String[]) list.toArray(new String[list.size()]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getTitle());
        builder.setMultiChoiceItems(this.itemNames, this.checkedStates, this);
        builder.setPositiveButton(R.string.bt_confirm, this);
        // Cancel has no listener, so toggled states are discarded; handleClick reloads them from
        // prefs the next time.
        builder.setNegativeButton(R.string.bt_cancel, null);
        AppContext.dialog = builder.create();
        AppContext.dialog.show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Writes nothing when prefs is null; itemNames is cleared either way.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            PreferenceStore prefs = PrefsHolder.prefs;
            if (prefs != null) {
                prefs.putBoolean(PreferenceKeys.getInstance().getKey(13), this.checkedStates[0]);
                prefs.putBoolean(PreferenceKeys.getInstance().getKey(14), this.checkedStates[1]);
                prefs.putBoolean(PreferenceKeys.getInstance().getKey(312), this.checkedStates[2]);
                prefs.apply();
            }
        }
        this.itemNames = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the item index, at most 2 here, updated as each box is toggled.
        this.checkedStates[which] = isChecked;
    }
}
