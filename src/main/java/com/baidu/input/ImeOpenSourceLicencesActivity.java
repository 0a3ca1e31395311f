package com.baidu.input;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.input_heisha.R;

/**
 * Lists the open source libraries this app is built with and their licences (settings, help).
 */
public class ImeOpenSourceLicencesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.open_source_title);
        String[] libraries = getResources().getStringArray(R.array.open_source_libraries);
        StringBuilder text = new StringBuilder();
        for (String library : libraries) {
            text.append(library).append("\n\n");
        }
        TextView view = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text.toString().trim());
        view.setTextIsSelectable(true);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }
}
