package com.baidu.input;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.FloatCandUtil;
import com.baidu.ImeSettings;
import com.baidu.PrefsHolder;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

/**
 * Floating keyboard settings (code 63 and settings key 200; extra "key" 48424, optional "from"):
 * turns the floating keyboard on or off (preference 200) and chooses the compact float.
 */
public class ImeFloatModeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || getIntent().getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }
        setTitle(R.string.float_mode_title);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView hint = new TextView(this);
        hint.setText(R.string.float_mode_hint);
        root.addView(hint);

        final String floatKey = PreferenceKeys.getInstance().getKey(200);
        CheckBox floatBox = new CheckBox(this);
        floatBox.setText(R.string.float_mode_enable);
        floatBox.setChecked(PrefsHolder.prefs.getBoolean(floatKey, false));
        floatBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                PrefsHolder.prefs.putBoolean(floatKey, checked).apply();
                ImeSettings.loadSettings(getApplicationContext(), true);
            }
        });
        root.addView(floatBox);

        CheckBox compactBox = new CheckBox(this);
        compactBox.setText(R.string.float_mode_compact);
        compactBox.setChecked(FloatCandUtil.isCompact());
        compactBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                FloatCandUtil.setCompact(checked);
                ImeSettings.loadSettings(getApplicationContext(), true);
            }
        });
        root.addView(compactBox);
        setContentView(root);
    }
}
