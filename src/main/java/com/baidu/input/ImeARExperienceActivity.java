/*
 * Shows an untitled layout with a focused text field and saves the experience_id extra to
 * preferences. Tapping the background, the activity being stopped, or a home press each end it.
 */
package com.baidu.input;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.baidu.AppContext;
import com.baidu.PrefsHolder;
import com.baidu.input_heisha.R;

public class ImeARExperienceActivity extends ImeHomeFinishActivity {
    private int materialId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ar_experience);

        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent, and -1 is still written to preferences.
        materialId = intent.getIntExtra("experience_id", -1);
        PrefsHolder.prefs.putInt("pref_key_ar_experience_material_id",
                materialId).apply();

        EditText edit = (EditText) findViewById(R.id.edt_experience);
        edit.setInputType(1968);
        edit.requestFocus();

        findViewById(R.id.llyt_background).setOnClickListener(view -> onBackgroundClick(view));
    }

    private void onBackgroundClick(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // imeService may be null when the keyboard is not running, so hiding the soft input is
        // skipped then.
        if (AppContext.imeService != null) {
            AppContext.imeService.hideSoft(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop means the screen never survives being sent to the background.
        finish();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
