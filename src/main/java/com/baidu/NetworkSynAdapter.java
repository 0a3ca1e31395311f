/*
 * Backs a list of sync options from a string array resource, one row per entry, each with a label,
 * a hint and a radio button. The checked row is worked out again every time a row is built, from a
 * boolean preference: true checks row 0 and false checks row 1. While the store is available this
 * overrides any index given through setSelectedIndex. Without it, the caller's index is used.
 */
package com.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

/**
 * 
 * 同步设置适配器
 * 
 */
public class NetworkSynAdapter extends BaseAdapter {
    
    private String[] items;
    
    private Context context;
    
    /**
     * -1 means nothing chosen. getView then checks row 0 unless the preference sets an index
     * first.
     */
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public NetworkSynAdapter(Context context) {
        items = context.getResources().getStringArray(R.array.networksyn);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int index) {
        // An index past the end gives null instead of throwing.
        return (index < items.length) ? items[index] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        View view = convertView;
        // Every view, newly inflated or recycled, gets its label, hint and check.
        if (view == null) {
            LayoutInflater factory = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The cast needs the layout's root to be a RelativeLayout. No parent is passed, so the
            // layout is inflated unattached.
            view = (RelativeLayout) factory.inflate(R.layout.net_ciku_set_item, null);
        }
            TextView labelTxt = (TextView) view.findViewById(R.id.labelTxt);
            labelTxt.setText(items[index]);

            // Only the first row carries the extra hint text; the others clear it.
            TextView hint = (TextView) view.findViewById(R.id.hintTxt);
            hint.setText(index == 0 ? ResourceStrings.infos[92] : "");
            /* 用偏好设置来设置同步单选框 */
            PreferenceStore prefs = PrefsHolder.preferences;
            if (prefs != null) {
                // The preference defaults to true, so with no stored value row 0 is checked. A
                // stored false selects row 1.
                selectedIndex = prefs.getBoolean(PreferenceKeys.getInstance().getText(106), true) ? 0 : 1;

            }
            // Sets or clears the check on every call.
            ((RadioButton) view.findViewById(R.id.radioBtn))
                    .setChecked(index == selectedIndex || (selectedIndex == -1 && index == 0));
        return view;
    }
}
