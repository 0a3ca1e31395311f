/*
 * On a click, writes a checkbox's new checked state to the shared preference store under
 * PreferenceKeys key 83.
 */
package com.baidu;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.input.pub.PreferenceKeys;

public class CheckBoxListener implements View.OnClickListener {

    private Context ctx;

    public CheckBoxListener(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CheckBox) {
            boolean checkedNew = ((CheckBox) v).isChecked();
            PreferenceStore store = PrefsHolder.preferenceStore;
            // Clicks on views that are not CheckBoxes are ignored, as are clicks before the
            // preference store is set, and then nothing is saved.
            if (null == store) {
                return;
            }
            store.putBoolean(PreferenceKeys.getInstance().getKey(83), checkedNew).apply();
        }
    }

}
